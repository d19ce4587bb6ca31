/*
 * Shows a swipeable tutorial of nine pages, each a screenshot with a caption, with a page
 * indicator bound to the pager and a dismiss button only on the last page. After inflation the
 * child views are registered in the view holder, then the pager gets an inner adapter that builds
 * pages from three parallel arrays indexed by page position. A tap on the dismiss button is
 * forwarded to the listener given through setListener, and setHelpFirstTime adjusts the padding of
 * the pager's container.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.HelpViewInterface;
import com.obtetia.app.contracts.views.HelpViewListener;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;
import com.obtetia.app.widgets.pageindicator.PageIndicator;

public class HelpView extends FrameLayout implements HelpViewInterface {
    /**
     * Per instance, so each HelpView has its own cache.
     */
    private ViewHolder viewHolder=new ViewHolder();
    private HelpViewListener listener;
    /**
     * The three arrays are parallel, with entry i of each describing page i; the page count comes
     * from this array, so the other two must be at least as long.
     */
    int tutorialScreenshots[]={
            R.drawable.tutorial1,
            R.drawable.tutorial2,
            R.drawable.tutorial3,
            R.drawable.tutorial4,
            R.drawable.tutorial5,
            R.drawable.tutorial6,
            R.drawable.tutorial7,
            R.drawable.tutorial8,
            R.drawable.tutorial9
            };
    int tutorialTexts[]={
            R.string.page1_text_tutorial,
            R.string.page2_text_tutorial,
            R.string.page3_text_tutorial,
            R.string.page4_text_tutorial,
            R.string.page5_text_tutorial,
            R.string.page6_text_tutorial,
            R.string.page7_text_tutorial,
            R.string.page8_text_tutorial,
            R.string.page9_text_tutorial
};
    /**
     * Only the last page shows the dismiss button.
     */
    boolean showDismiss[]={
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true};
    public HelpView(Context context) {super(context);}

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // populate the ViewHolder for fast access (it's a caching manner)
        populateViewHolder();
        // Must run after populateViewHolder, because it fetches the pager and indicator from the
        // holder.
        prepareScreenshotsViewpager();
    }

    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.tutorial_viewPager_help);
        viewHolder.putViewFromParent(this, R.id.tutorialViewPager_pageIndicator_help);
        viewHolder.putViewFromParent(this, R.id.tutorialViewPagerContainer_barsPaddedFrameLayout_help);
    }

    @Override
    public void setListener(HelpViewListener listener) {
        this.listener=listener;
    }

    @Override
    public void setHelpFirstTime(boolean firstTimeTutorial){
        // Reads from the holder, so it depends on onFinishInflate having run; the same flag is
        // passed as both padding arguments.
        BarsPaddedFrameLayout tutorialViewPagerContainer=(BarsPaddedFrameLayout)viewHolder.get(R.id.tutorialViewPagerContainer_barsPaddedFrameLayout_help);
        tutorialViewPagerContainer.applyPadding(getContext(),firstTimeTutorial,firstTimeTutorial);
    }

    private void prepareScreenshotsViewpager() {
        ViewPager picsViewPager=(ViewPager)viewHolder.get(R.id.tutorial_viewPager_help);
        picsViewPager.setAdapter(new HelpScreenshotsPagerAdapter(getContext()));

        PageIndicator pageIndicator=(PageIndicator)viewHolder.get(R.id.tutorialViewPager_pageIndicator_help);
        pageIndicator.setViewPager(picsViewPager);
    }

    /**
     * Inner class so it can read the tutorial arrays and the listener of the enclosing view.
     */
    private class HelpScreenshotsPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater layoutInflater;
        public HelpScreenshotsPagerAdapter(Context context){
            this.context=context;
            layoutInflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return tutorialScreenshots.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the page can be filled in first; it is added to the
            // container explicitly below.
            View itemView = layoutInflater.inflate(R.layout.tutorialpage_layout, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.pageImage_imageView_help);
            imageView.setImageResource(tutorialScreenshots[position]);
            TextView textView=(TextView)itemView.findViewById(R.id.pageText_textView_help);
            imageView.setImageResource(tutorialScreenshots[position]);
            textView.setText(tutorialTexts[position]);
            if (showDismiss[position]){
                View buttonContainer=itemView.findViewById(R.id.dismissButtonContainer_frameLayout_help);
                buttonContainer.setVisibility(View.VISIBLE);
                View button=itemView.findViewById(R.id.dismiss_button_help);
                // The listener is read at click time without a null check, so setListener must
                // have been called before the last page's button can be tapped.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDismiss();
                    }
                });
            }
            else{
                View buttonContainer=itemView.findViewById(R.id.dismissButtonContainer_frameLayout_help);
                // INVISIBLE rather than GONE keeps the button area's space, so the layout matches
                // across pages.
                buttonContainer.setVisibility(View.INVISIBLE);
            }
            container.addView(itemView);
            return itemView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView from instantiateItem when the pager drops a page.
            container.removeView((View) object);
        }
    }
}
