/*
 * Builds a horizontal category picker on a VelocityViewPager that shows an odd number of narrow
 * pages per screen, so that one category sits in the middle. Builder.build connects three helpers
 * to the pager. CategoryPagerAdapter sizes the pages from the measured pager width and pads the
 * list with blank pages. CategoryPageTransformer dims pages away from the center and shows the
 * icon of the centered category. CategoryViewComparator orders the views by their distance from
 * the center. The adapter and the transformer share the pages-per-screen count through
 * calculateNumberOfPagesScreen, and that count is meaningful only once the pager has been
 * measured.
 */
package com.obtetia.app.widgets.category_viewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.app.R;

import java.util.Comparator;
import java.util.List;

public class CategoryViewPager {

    public static class CategoryPagerAdapter extends PagerAdapter {

        private Context context = null;
        private List<String> categories = null;
        private int minWidth = 0;
        private int numberOfPagesScreen = 0;
        private boolean moreItemsThanOnScreen = false;
        private int oldestCount = 0;

        private VelocityViewPager categoriesViewPager;

        public CategoryPagerAdapter(Context context, VelocityViewPager categoriesViewPager, List<String> categories) {
            this.context = context;
            this.categories = categories;
            this.categoriesViewPager = categoriesViewPager;
        }

        @Override
        public int getCount() {
            calculateNumberOfPagesScreen();
            // The blank padding pages let the first and last categories reach the middle slot.
            // Example: 3 pages per screen and 5 categories give half = 1 and 6 pages; since 6 > 3,
            // another 1 is added, for 7 pages: one blank, five categories, one blank.
            int halfOfPagesByScreen = numberOfPagesScreen / 2;
            int actualPages = categories.size() + halfOfPagesByScreen;
            if (actualPages > numberOfPagesScreen) {
                moreItemsThanOnScreen = true;

                actualPages += halfOfPagesByScreen;
            }
            // The count depends on the measured width, so it can change after layout; the adapter
            // is notified only when the count differs from the last value returned.
            if (actualPages != oldestCount) {
                oldestCount = actualPages;
                notifyDataSetChanged();
            }
            return actualPages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page fills the whole pager until the pager is known and minWidth is positive;
            // after that, each page takes 1/n of the width, for example a third with 3 pages per
            // screen.
            float pageWidth = 1F;
            if(categoriesViewPager != null && minWidth > 0){
                calculateNumberOfPagesScreen();
                pageWidth = 1F/(float)numberOfPagesScreen;
            }
            return pageWidth;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This cast relies on instantiateItem returning a LinearLayout for every position.
            container.removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            TextView textView = new TextView(context);
            textView.setMaxLines(3);
            textView.setGravity(Gravity.CENTER);
            textView.setTextAppearance(context, R.style.categoryName_textView_style);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setMinWidth(minWidth);


            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.setVerticalGravity(Gravity.CENTER);
            layout.addView(textView);
            // With n pages per screen, the first n/2 positions stay blank, and when padding was
            // added so do the positions from size + n/2 onward; any other position p shows
            // category p - n/2. Example with n = 3 and 7 pages: position 0 is blank, position 1
            // shows category 0, and position 6 is blank.
            if(numberOfPagesScreen > 0) {
                int halfOfPagesByScreen = numberOfPagesScreen/2;
                if(position >= halfOfPagesByScreen && (!moreItemsThanOnScreen || position <
                        (categories.size() + halfOfPagesByScreen))) {
                    textView.setText(categories.get(position - halfOfPagesByScreen));
                }else{
                    textView.setText("");
                }
            }else{
                // While the pages-per-screen count is still 0, no padding is assumed and each
                // position maps directly to a category.
                textView.setText(categories.get(position));
            }
            container.addView(layout);


            return layout;
        }

        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }

        /**
         * Converts the measured pager width from pixels to dp, divides it by minWidth and rounds
         * down to an odd count of at least 1; for example, 400 dp at minWidth 90 gives 4, then 3.
         * If the pager is null or minWidth is not positive, the last computed value (initially 0)
         * is returned unchanged.
         */
        public int calculateNumberOfPagesScreen(){
            if(categoriesViewPager != null && minWidth > 0) {
                float viewWidth = getdpWidth(categoriesViewPager.getMeasuredWidth());
                numberOfPagesScreen = getOddNumberBefore((int) (viewWidth / (float) minWidth));
            }
            return numberOfPagesScreen;
        }

        /**
         * Odd inputs pass through unchanged, even inputs of 2 or more drop by one, and 0 or
         * smaller even values become 1.
         */
        private int getOddNumberBefore(int number) {
            int newNumber = number;
            if((number)%2 == 0){
                //if it is even
                if(number >= 2) {
                    newNumber = number - 1;
                }else{
                    newNumber = 1;
                }
            }
            return newNumber;
        }

        private float getdpWidth(int width) {
            float density = context.getResources().getDisplayMetrics().density;
            return (float) width / density;
        }
    }

    public static class CategoryPageTransformer implements VelocityViewPager.PageTransformer {


        private float positionCenter = 0;
        private float pageSizeFactor = 0;
        /**
         * This field is static, so the last selected icon index is shared by every transformer
         * instance; -1 means no icon has been selected yet.
         */
        private static int selectedCategoryPosition = -1;
        private int lastPosition = -1;
        private VelocityViewPager viewPager;
        private Context context;
        private List<ImageView> categoriesIcons;
        private List<String> categories;

        public CategoryPageTransformer(VelocityViewPager viewPager, Context context, List<ImageView> categoriesIcons,
                                       List<String> categories) {
            this.viewPager = viewPager;
            this.context = context;
            this.categoriesIcons = categoriesIcons;
            this.categories = categories;
        }


        @Override
        public void transformPage(View view, float position, int actualPosition) {

            // Java's remainder keeps the sign of the dividend, so this fraction is negative for
            // negative positions.
            float positionBetweenZeroAndOne = position%1;
            // This block runs only once, because positionCenter is 0.5 afterwards. positionFactor
            // is the number of pages per screen, since the dp conversion cancels in the ratio, and
            // pageSizeFactor is half of one page's share of the pager width.
            if(positionCenter == 0) {
                float pageWidthDP = getdpWidth(view.getWidth());
                float viewPagerWidthDP = getdpWidth(viewPager.getMeasuredWidth());
                float positionFactor = viewPagerWidthDP/pageWidthDP;
                positionCenter = 1F/2F;
                pageSizeFactor = (1F/positionFactor)/2F;
            }

            // A page is fully opaque only when its fraction falls in a window around the middle;
            // every other page gets alpha 0.3. Example: a 360 dp pager with 120 dp pages gives
            // pageSizeFactor 1/6, so the test becomes fraction >= 0.25 and fraction < about 0.583.
            if (positionBetweenZeroAndOne + (pageSizeFactor / 2F) >= positionCenter - pageSizeFactor &&
                    positionBetweenZeroAndOne < positionCenter + pageSizeFactor / 2F) {
                CategoryPagerAdapter categoryPagerAdapter =
                        ((CategoryPagerAdapter) viewPager.getAdapter());
                if (categoriesIcons != null) {
                    if(position < 1){
                        int numberOfPagesScreen = categoryPagerAdapter.calculateNumberOfPagesScreen();
                        int halfNumberOfPagesScreen = numberOfPagesScreen/2;
                        // Subtracting n/2 turns the page index into a category index; with 3 pages
                        // per screen, page 3 selects icon 2. A page index below n/2 gives a
                        // negative result that matches no icon, so all icons are hidden.
                        selectImage((actualPosition - halfNumberOfPagesScreen)%categoriesIcons.size());
                        lastPosition = actualPosition;
                    }

                }
                view.setAlpha(1F);
            }else{
                view.setAlpha(0.3F);
            }
        }

        @Override
        public int getSelectedItem() {

            return selectedCategoryPosition;
        }

        private float getdpWidth(int width) {
            float density = context.getResources().getDisplayMetrics().density;
            return (float) width / density;
        }

        /**
         * Shows only the icon at the given index and sets every other icon to GONE.
         */
        private void selectImage(int position) {
            selectedCategoryPosition = position;
            for (int i = 0; i < categoriesIcons.size(); i++) {
                ImageView actualImageView = categoriesIcons.get(i);
                if (i == position) {
                    actualImageView.setVisibility(View.VISIBLE);
                } else {
                    actualImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static class CategoryViewComparator implements Comparator<View> {

        VelocityViewPager categoriesViewPager = null;

        public CategoryViewComparator(VelocityViewPager categoriesViewPager) {
            this.categoriesViewPager = categoriesViewPager;
        }

        @Override
        public int compare(View view1, View view2) {

            // Views farther from the middle of the visible area (half the pager width plus its
            // scroll offset) sort first. Example: with the middle at 500, a view centered at 480
            // (distance 20) compared with one centered at 700 (distance 200) gives 180, so the
            // nearer view sorts after the farther one.
            int centralPosition = categoriesViewPager.getWidth()/2 + categoriesViewPager.getScrollX();
            int view1CenterPosX = (int) (view1.getX() + (view1.getWidth() * 0.5F));
            int view2CenterPosX = (int) (view2.getX() + (view2.getWidth() * 0.5F));
            int difCenter1 = Math.abs(centralPosition - view1CenterPosX);
            int difCenter2 = Math.abs(centralPosition - view2CenterPosX);

           return difCenter2 - difCenter1;
        }
    }

    public static class Builder {

        /**
         * This is the minimum page width in dp; calculateNumberOfPagesScreen divides the pager's
         * dp width by it.
         */
        private int minWidth = 90;
        private Activity context;
        private View rootView;
        private int resourcePager;
        private List<String> categories;
        private List<ImageView> categoriesIcons = null;

        public Builder(Activity context, View rootView, int resourcePager, List<String> categories) {
            this.context = context;
            this.rootView = rootView;
            this.resourcePager = resourcePager;
            this.categories = categories;
        }

        /**
         * The setters take effect only if they are called before this method, because build reads
         * minWidth and categoriesIcons when it runs.
         */
        public VelocityViewPager build() {


            final VelocityViewPager categoryViewPager =
                    (VelocityViewPager) rootView.findViewById(resourcePager);
            categoryViewPager.setOffscreenPageLimit(4);
            final CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(context,
                    categoryViewPager, categories);
            categoryPagerAdapter.setMinWidth(minWidth);
            categoryViewPager.setAdapter(categoryPagerAdapter);

            final CategoryPageTransformer categoryPageTransformer = new CategoryPageTransformer
                    (categoryViewPager, context, this.categoriesIcons, categories);
            // If the icon list is null, pages are still dimmed but no icon is ever selected.
            categoryViewPager.setPageTransformer(false, categoryPageTransformer);

            categoryViewPager.setDrawOrderComparator(new CategoryViewComparator(categoryViewPager));

            categoryViewPager.setOnItemClickListener(new VelocityViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(Object object, View view, int position) {
                    // First snaps without animation to the selected category index, which as an
                    // item puts that category's page (index + n/2) in the center. Then it scrolls
                    // smoothly so the clicked page lands in the middle slot; with 3 pages per
                    // screen, clicking page 4 scrolls to item 3, which centers page 4.
                    categoryViewPager.setCurrentItem(categoryPageTransformer.getSelectedItem(), false);
                    categoryViewPager.setCurrentItem(position - (categoryPagerAdapter
                            .calculateNumberOfPagesScreen() / 2), true);
                }
            });

            return categoryViewPager;
        }

        public void setCategoriesIcons(List<ImageView> categoriesIcons) {
            this.categoriesIcons = categoriesIcons;
        }

        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }
    }
}
