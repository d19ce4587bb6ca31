/*
 * Drives the add-item screen: it gathers a title, a free-text tags box, a category from a
 * swipeable pager and camera pictures, and passes them to an AddItemViewListener when the done
 * button is pressed or a category is confirmed in a dialog. On inflation it fills a ViewHolder,
 * installs the toolbar, wires title autocompletion and the live preview title, builds the category
 * pager and plays an expand animation that ends by scrolling that pager to a random page. Item
 * fields follow a set-then-update pattern: setters only store values, the update methods push
 * stored values into widgets, and getters read widgets back and cache the result in the same
 * fields. Language, category and recovery dialogs are shown on the host Activity's fragment
 * manager with this view as their listener. setListener must be called before
 * setItemCameraImagesViewPager or any input that reaches the listener, since those paths
 * dereference it without a check.
 */
package com.obtetia.app.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.adapters.CameraPicturesFragmentStatePagerAdapter;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.contracts.controllers.AddItemViewInterface;
import com.obtetia.app.contracts.views.AddItemViewListener;
import com.obtetia.app.contracts.views.AskForCategoryDialogFragmentListener;
import com.obtetia.app.contracts.views.PickLanguageListener;
import com.obtetia.app.contracts.views.RecoverAddItemStateDialogFragmentListener;
import com.obtetia.app.controllers.AddItemFragment;
import com.obtetia.app.controllers.AskForCategoryDialogFragment;
import com.obtetia.app.controllers.PickLanguageDialogFragment;
import com.obtetia.app.controllers.RecoverAddItemStateDialogFragment;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.utils.CustomTokenizer;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;
import com.obtetia.app.widgets.CustomMultiAutoCompleteTextView;
import com.obtetia.app.widgets.category_viewpager.CategoryViewPager;
import com.obtetia.app.widgets.category_viewpager.VelocityViewPager;
import com.obtetia.app.widgets.pageindicator.PageIndicator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Form for adding an item: title, tags/description text, a category pager and up to
 * maxNumberOfPicturePerItem camera pictures. It must be inflated inside a ObtetiaActivity,
 * because setup casts the context to ObtetiaActivity and Activity.
 */
public class AddItemView extends BarsPaddedFrameLayout implements AddItemViewInterface,
                                                                  RecoverAddItemStateDialogFragmentListener,
                                                                  AskForCategoryDialogFragmentListener,
                                                                  PickLanguageListener {
    /**
     * One holder per AddItemView instance, living as long as this view;
     * populateViewHolder puts this instance's views into it on inflation.
     */
    private ViewHolder viewHolder = new ViewHolder();

    /**
     * Indicator for the picture pager. It is assigned only in setItemCameraImagesViewPager, so it
     * stays null until then, and removeItemPicture depends on it.
     */
    private PageIndicator pageIndicator;

    /**
     * Holds the pictures shown in the picture pager. Each call to setItemCameraImagesViewPager
     * replaces it with a new instance, and addItemPicture, removeItemPicture and getItemPictures
     * all require it to exist.
     */
    private CameraPicturesFragmentStatePagerAdapter cameraPicturesViewPagerAdapter;
    /**
     * Receives the submitted item, autocomplete requests and the language and recovery decisions.
     * It also supplies the child fragment manager for the picture pager.
     */
    private AddItemViewListener listener;
    /**
     * Passed to the picture adapter as its limit and used for the pager's offscreen limit. With 3,
     * the limit is 4, so every page stays in memory.
     */
    private int maxNumberOfPicturePerItem = 3;
    /**
     * Lower bound for updateNumberOfTags. Counts below it show a "-" counter with the number still
     * missing.
     */
    private int minNumberOfTagsPerItem = 3;
    /**
     * Upper bound for updateNumberOfTags. Counts above it show a "+" counter with the number in
     * excess.
     */
    private int maxNumberOfTagsPerItem = 6;
    private TagsManager tagsManager;
    /**
     * Single character that joins title words. It also builds the CustomTokenizer for the title
     * box, so autocompletion splits on the same character the normalized title uses.
     */
    private char tagsSeparatorToken = ' ';
    private String tagsBoxTokenizer = "\\s+";
    /**
     * Regex for runs of whitespace. Title normalization replaces each run with one
     * tagsSeparatorToken.
     */
    private String freeTextBoxTokenizer = "\\s+";
    private int validTagTextviewLayoutResourceID = R.layout.tag_textview_additem;
    private int invalidTagTextviewLayoutResourceID = R.layout.invalidtag_textview_additem;
    /**
     * Passed to the title box as its wait before an autocompletion attempt.
     */
    private long holdTimeBeforeAutoCompletionInMillis = 120;
    private Bitmap itemPictureToAdd;
    private boolean allowRepeatedTags = false;
    /**
     * Whether an item is being submitted. setAddingItem writes it and showOrHideAddingItemProgress
     * reads it.
     */
    private boolean addingItem = false;
    /**
     * Last title from setItemTitle or getItemTitle. updateItemTitle shows it.
     */
    private String itemTitle;
    private String itemDescription;
    /**
     * Pictures from setItemPictures, or the adapter's list after getItemPictures.
     * updateItemPictures and update read it.
     */
    private List<Bitmap> itemPictures;
    /**
     * Category from setItemCategory, or the one cached by getItemCategory. Once non-null, it takes
     * priority over the pager.
     */
    private Category itemCategory;
    /**
     * Locale from setLanguage. updateLanguage reads it to build the tags hint.
     */
    private Locale language;


    /**
     * Localized names in the order of GlobalAppSettings.itemCategories, so entry i names category
     * i. The category pager is built from this list, and its page index is later mapped back
     * through itemCategories.get(index).
     */
    public List<String> itemCategoriesNames() {
        List<String> ret = new ArrayList<>();
        for(Category c : GlobalAppSettings.itemCategories){
            ret.add(getResources().getString(GlobalAppSettings.itemCategoriesNames.get(c)));
        }
        return ret;
    }

    /**
     * The three constructors only delegate to the superclass. All setup waits for onFinishInflate,
     * when the child views exist.
     */
    public AddItemView(Context context) {
        super(context);
    }

    public AddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setup is skipped in the layout editor, where the context is not a ObtetiaActivity and
        // the casts below would fail. populateViewHolder must stay first because every later step
        // reads its views from viewHolder.
        if(!isInEditMode()) {
            populateViewHolder();
            setupActionBar();
            setUpTagBehaviour();
            setupFonts();
            // The pager must be built before playAnimations, because that animation's end callback
            // scrolls it.
            setupCategoryVelocityViewPager();
            playAnimations();
            setButtonsActions();
        }
    }

    /**
     * Registers every child view that later code fetches with viewHolder.get. Any new id used
     * elsewhere in this class must be added here as well.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.rootView_extendedFrameLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.tagsCounterContainer_frameLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.tagsCounter_textView_addItem);
        viewHolder.putViewFromParent(this, R.id.photosTaken_pageIndicator_addItem);
        viewHolder.putViewFromParent(this, R.id.done_frameLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.topContainer_linearLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.bottomContainer_relativeLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.itemPhotos_viewPager_addItem);
        viewHolder.putViewFromParent(this, R.id.categoryChooser_velocityViewPager_addItem);
        viewHolder.putViewFromParent(this, R.id.previewTitle_textView_addItem);
        viewHolder.putViewFromParent(this, R.id.categoryChooserContainer_relativeLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.childrenCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.patioGardenCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.furnitureDecorationCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.kitchenAppliancesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.technologyDevicesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.musicalInstrumentsCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.gamesLeisureCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.exerciseOutdoorsCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.collectiblesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.artsCraftsCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.vehiclesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.othersCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.servicesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.clothingAccessoriesCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.booksCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.mediaCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.beautyJewelleryCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.toolsCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.homemadeHomegrownCategoryIcon_imageView_addItem);
        viewHolder.putViewFromParent(this, R.id.itemTitle_editText_addItem);
        viewHolder.putViewFromParent(this, R.id.itemTags_editText_addItem);
        viewHolder.putViewFromParent(this, R.id.previewTitleGradient_frameLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.tagsSuggestions_progressBar_addItem);
        viewHolder.putViewFromParent(this, R.id.toolbar_addItem);
    }

    /**
     * Casts the context to ObtetiaActivity, which fails outside that activity. The toolbar becomes
     * the support action bar and receives the activity's basic toolbar elements.
     */
    private void setupActionBar() {
        ObtetiaActivity obtetiaActivity = (ObtetiaActivity)getContext();
        Toolbar toolbar = (Toolbar)viewHolder.get(R.id.toolbar_addItem);
        obtetiaActivity.setSupportActionBar(toolbar);
        obtetiaActivity.setToolbarBasicElements(toolbar);
    }

    @Override
    public void onWantsToSelectCategoryAddItem() {
    }

    @Override
    public void onConfirmsCategorySelectedAddItem() {
        VelocityViewPager categoryVelocityViewPager = (VelocityViewPager)viewHolder.get(R.id.categoryChooser_velocityViewPager_addItem);
        int selectedCategoryIndex = categoryVelocityViewPager.getCurrentItem();
        Category category = GlobalAppSettings.itemCategories.get(selectedCategoryIndex);
        AddItemView.this.listener.onAddItem(getItemTitle(), getItemDescription(), category, getItemPictures());
    }

    @Override
    public void setLanguage(Locale language, boolean definedByUser){
        this.language = language;
        if(listener!=null) {
            listener.setLanguage(language, definedByUser);
        }
    }


    @Override
    public void updateLanguage(){
        // Formats the tags hint with the language's display name upper-cased, for example "FRENCH"
        // for a French locale shown on an English device. language must already be set.
        String tagsHintText = getResources().getString(R.string.tagsHint_text_addItem, language.getDisplayLanguage().toUpperCase());
        ((TextView)viewHolder.get(R.id.itemTags_editText_addItem)).setHint(tagsHintText);
    }



    /**
     * Keeps the preview in step with the title box using the same normalization as getItemTitle.
     * Each whitespace run becomes one separator, then a single leading and a single trailing
     * separator are cut. Example: "  red   bike " becomes " red bike ", then "red bike". Because
     * runs collapse, one cut at each end is always enough.
     */
    private void updateItemPreviewTitle(String itemTitleInputString) {
        String itemTitle = itemTitleInputString.replaceAll(freeTextBoxTokenizer, "" + tagsSeparatorToken);

        if(itemTitle.startsWith(""+tagsSeparatorToken)) {
            itemTitle = itemTitle.substring(1);
        }
        if(itemTitle.endsWith(""+tagsSeparatorToken)) {
            // After endsWith, lastIndexOf finds the final character, so this removes just the
            // trailing separator.
            itemTitle = itemTitle.substring(0,itemTitle.lastIndexOf(tagsSeparatorToken));
        }
        ((TextView) viewHolder.get(R.id.previewTitle_textView_addItem)).setText(itemTitle);
    }

    @Override
    public void setItemCameraImagesViewPager() {

        pageIndicator = (PageIndicator)viewHolder.get(R.id.photosTaken_pageIndicator_addItem);

        final ViewPager cameraPicturesViewPager = (ViewPager) viewHolder.get(R.id.itemPhotos_viewPager_addItem);
        cameraPicturesViewPagerAdapter = new CameraPicturesFragmentStatePagerAdapter(listener.getChildFragmentManager(), (AddItemFragment) listener);
        cameraPicturesViewPagerAdapter.setMaxNumberOfPicturesTaken(maxNumberOfPicturePerItem);
        cameraPicturesViewPagerAdapter.setPageIndicator(pageIndicator);
        cameraPicturesViewPager.setOffscreenPageLimit(maxNumberOfPicturePerItem + 1); //to keep all the camera pictures fragments in memory (prevent reinstantiate)
        cameraPicturesViewPager.setAdapter(cameraPicturesViewPagerAdapter);

        pageIndicator.setViewPager(cameraPicturesViewPager);

        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

            // Set on the first page selection and never reset, so after the first swipe every
            // settle on page 0 sends the tracking event.
            private boolean changedPage = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                changedPage = true;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling has stopped. It tracks a settle on page 0 after a
                // swipe, then sets the indicator's main page to 0 when the adapter reports its
                // image limit, and to 1 otherwise.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if(cameraPicturesViewPager.getCurrentItem()==0 && changedPage){
                        EventTracker.track(EventTracker.Category.ADD_ITEM, "More photos", "");
                    }
                    if(cameraPicturesViewPagerAdapter.hasReachedImagesLimit()){
                        pageIndicator.setMainPageIndex(0);
                    }
                    else {
                        pageIndicator.setMainPageIndex(1);
                    }
                }
            }
        };

        pageIndicator.setOnPageChangeListener(pageChangeListener);
        // Initial main page before any scroll happens. It matches the value used while the limit
        // is not reached.
        pageIndicator.setMainPageIndex(1);
        pageIndicator.setMainPageIndicatorFillColor(getResources().getColor(R.color.primaryColor));
    }

    @Override
    public void askForCategory() {
        AskForCategoryDialogFragment askForCategoryDialogFragment = new AskForCategoryDialogFragment();
        askForCategoryDialogFragment.setListener(this);
        askForCategoryDialogFragment.show(((Activity) getContext()).getFragmentManager().beginTransaction(), AskForCategoryDialogFragment.TAG);
    }

    @Override
    public void setAutoCompleteSuggestionsForItemTitle(List<String> suggestions){
        CustomMultiAutoCompleteTextView itemTitleBox = (CustomMultiAutoCompleteTextView) viewHolder.get(R.id.itemTitle_editText_addItem);
        itemTitleBox.updateAutoCompletionSuggestions(suggestions);
    }

    @Override
    public void setAutoCompleteSuggestionsForItemTags(List<String> suggestions){
        CustomMultiAutoCompleteTextView itemTagsBox = (CustomMultiAutoCompleteTextView) viewHolder.get(R.id.itemTags_editText_addItem);
        itemTagsBox.updateAutoCompletionSuggestions(suggestions);
    }

    @Override
    public void askForLanguageToWrite(Locale defaultLanguage) {
        PickLanguageDialogFragment pickLanguageDialogFragment = new PickLanguageDialogFragment();
        pickLanguageDialogFragment.setListener(this);

        if(defaultLanguage!=null) {
            pickLanguageDialogFragment.setLanguage(defaultLanguage);

            String tagsHintText = getResources().getString(R.string.tagsHint_text_addItem, defaultLanguage.getDisplayLanguage().toUpperCase());
            ((TextView)viewHolder.get(R.id.itemTags_editText_addItem)).setHint(tagsHintText);
        }

        pickLanguageDialogFragment.show(((Activity) getContext()).getFragmentManager().beginTransaction(), PickLanguageDialogFragment.TAG);
    }

    /**
     * Only the title box gets tokenizing and autocompletion. Its adapter starts empty; each word
     * it wants suggestions for is forwarded to the listener, and suggestions are delivered back to
     * the box through setAutoCompleteSuggestionsForItemTitle.
     */
    private void setUpTagBehaviour() {
        CustomMultiAutoCompleteTextView itemTitleBox = (CustomMultiAutoCompleteTextView) viewHolder.get(R.id.itemTitle_editText_addItem);
        itemTitleBox.setWordsTokenizersRegex(freeTextBoxTokenizer);
        itemTitleBox.setTokenizer(new CustomTokenizer(tagsSeparatorToken));
        itemTitleBox.setHoldTimeBeforeAutoCompletionAttemptInMillis(holdTimeBeforeAutoCompletionInMillis);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new String[0]);
        itemTitleBox.setAdapter(adapter);
        itemTitleBox.setAutoCompleteSuggestionsProviderListener(new CustomMultiAutoCompleteTextView.AutoCompleteSuggestionsProvider() {
            @Override
            public void fetchAutoCompleteSuggestions(String word) {
                listener.onFetchAutoCompleteSuggestionsForTitle(word);
            }

        });
        // Each callback fetches the bar again through viewHolder. init starts its progressive
        // animation, while show and hide switch it between VISIBLE and GONE.
        final CustomMultiAutoCompleteTextView.SuggestionsFetchProgressBar suggestionsFetchProgressBar = new CustomMultiAutoCompleteTextView.SuggestionsFetchProgressBar() {

            @Override
            public void hide() {
                SmoothProgressBar waitingProgressBar = (SmoothProgressBar)viewHolder.get(R.id.tagsSuggestions_progressBar_addItem);
                waitingProgressBar.setVisibility(GONE);
            }

            @Override
            public void show() {
                SmoothProgressBar waitingProgressBar = (SmoothProgressBar)viewHolder.get(R.id.tagsSuggestions_progressBar_addItem);
                waitingProgressBar.setVisibility(VISIBLE);
            }

            @Override
            public void init() {
                SmoothProgressBar waitingProgressBar = (SmoothProgressBar)viewHolder.get(R.id.tagsSuggestions_progressBar_addItem);
                waitingProgressBar.progressiveStart();
            }


        };
        itemTitleBox.setSuggestionsFetchProgressBar(suggestionsFetchProgressBar);

        // Refreshes the preview title after every edit, including edits made by setText in
        // updateItemTitle.
        itemTitleBox.addTextChangedListener(new ItemTitleChangedListener(this));
    }

    /**
     * Holds the view explicitly, and only afterTextChanged acts, passing the whole current text to
     * the preview.
     */
    private class ItemTitleChangedListener implements TextWatcher {
        private AddItemView addItemView;

        public ItemTitleChangedListener(AddItemView addItemView){
            this.addItemView = addItemView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            addItemView.updateItemPreviewTitle(editable.toString());
        }
    }

    /**
     * With min 3 and max 6: 1 tag shows "-2", 8 tags show "+2", and 3 to 6 tags hide the counter.
     * INVISIBLE keeps the counter's layout space, so nothing shifts when it appears.
     */
    private void updateNumberOfTags(int numberOfTags){

        TextView tagsCounterTextView = (TextView)viewHolder.get(R.id.tagsCounter_textView_addItem);
        FrameLayout tagsCounterContainerFrameLayout = (FrameLayout)viewHolder.get(R.id.tagsCounterContainer_frameLayout_addItem);

        if (numberOfTags< minNumberOfTagsPerItem || numberOfTags>maxNumberOfTagsPerItem){
            tagsCounterContainerFrameLayout.setVisibility(View.VISIBLE);
            if(numberOfTags<minNumberOfTagsPerItem){
                tagsCounterTextView.setText("-"+Math.abs(minNumberOfTagsPerItem-numberOfTags));
            }
            else{
                tagsCounterTextView.setText("+"+Math.abs(maxNumberOfTagsPerItem-numberOfTags));
            }
        }
        else{
            tagsCounterContainerFrameLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Submits through getItemCategory, so the category passed can be null when none is cached and
     * the pager was not chosen by the user. getItemPictures never passes null.
     */
    private void setButtonsActions() {
        /**    Done Button    **/
        viewHolder.get(R.id.done_frameLayout_addItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddItem(getItemTitle(), getItemDescription(), getItemCategory(), getItemPictures());
            }
        });
    }

    /**
     * Grows the category container from zero to its full layout weight after a start delay. When
     * that finishes, the pager jumps to a random page.
     */
    private void playAnimations() {
        /**    Categories Container Animation    **/
        final RelativeLayout categoryChooserContainerRelativeLayout = (RelativeLayout)viewHolder.get(R.id.categoryChooserContainer_relativeLayout_addItem);
        // Duration and delay come from integer resources. The decelerate factor is stored as a
        // dimen resource and read as a float through TypedValue, resolving references.
        final int categoryChooserAnimationDuration = ((Activity)getContext()).getResources().getInteger(R.integer.categoryChooser_animation_duration_addItem);
        int categoryChooserAnimationStartDelay = ((Activity)getContext()).getResources().getInteger(R.integer.categoryChooser_animation_startDelay_addItem);

        TypedValue tv = new TypedValue();
        getResources().getValue(R.dimen.categoryChooser_animation_decelerateFactor_addItem, tv, true);
        float categoryChooserAnimationDecelerateFactor = tv.getFloat();

        final ValueAnimator increaseCategoryChooserHeightAnimator = ValueAnimator.ofFloat(0f,1f);

        increaseCategoryChooserHeightAnimator.setDuration(categoryChooserAnimationDuration);
        increaseCategoryChooserHeightAnimator.setInterpolator(new DecelerateInterpolator(categoryChooserAnimationDecelerateFactor));
        increaseCategoryChooserHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // A height of 0 with a weight equal to the animated fraction (0 to 1) lets the
                // parent LinearLayout hand out space proportionally. For that reason the
                // container's parent must be a LinearLayout.
                LinearLayout.LayoutParams layoutParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                      0,
                                                      increaseCategoryChooserHeightAnimator.getAnimatedFraction());

                categoryChooserContainerRelativeLayout.setLayoutParams(layoutParameters);
            }
        });

        final VelocityViewPager categoryVelocityViewPager = (VelocityViewPager)viewHolder.get(R.id.categoryChooser_velocityViewPager_addItem);

        AnimatorSet categoryAnimationSet = new AnimatorSet();
        categoryAnimationSet.play(increaseCategoryChooserHeightAnimator);
        categoryAnimationSet.setStartDelay(categoryChooserAnimationStartDelay);
        categoryAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Random rand = new Random();
                // nextFloat is in [0,1), so times 5 gives 0 to 4.99, truncated to 0 to 4, then
                // plus 4 gives a page from 4 to 8. There are 19 category icons, so every result is
                // a valid page.
                int randomNumber = 4 + (int)(rand.nextFloat()*5);
                categoryVelocityViewPager.setCurrentItemInternal(randomNumber,true,false,10);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        categoryAnimationSet.start();
    }

    /**
     * Only the preview title gets the light typeface, loaded through FontCache by its asset file
     * name.
     */
    private void setupFonts(){
        final Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", getContext());
        TextView previewTitleTextView = (TextView)viewHolder.get(R.id.previewTitle_textView_addItem);
        previewTitleTextView.setTypeface(robotoLightTypeface);
    }


    /**
     * Collects the 19 category icons in the order given to the builder. This order is separate
     * from the order in populateViewHolder, where clothingAccessories comes later; here it is
     * ninth.
     */
    private void setupCategoryVelocityViewPager(){
        List<ImageView> iconsImageViews = new ArrayList<>();

        ImageView childrenCategoryIconImageView = (ImageView) viewHolder.get(R.id.childrenCategoryIcon_imageView_addItem);
        iconsImageViews.add(childrenCategoryIconImageView);

        ImageView patioGardenCategoryIconImageView = (ImageView) viewHolder.get(R.id.patioGardenCategoryIcon_imageView_addItem);
        iconsImageViews.add(patioGardenCategoryIconImageView);

        ImageView furnitureDecorationCategoryIconImageView = (ImageView) viewHolder.get(R.id.furnitureDecorationCategoryIcon_imageView_addItem);
        iconsImageViews.add(furnitureDecorationCategoryIconImageView);

        ImageView kitchenCategoryIconImageView = (ImageView) viewHolder.get(R.id.kitchenAppliancesCategoryIcon_imageView_addItem);
        iconsImageViews.add(kitchenCategoryIconImageView);

        ImageView technologyDevicesCategoryIconImageView = (ImageView) viewHolder.get(R.id.technologyDevicesCategoryIcon_imageView_addItem);
        iconsImageViews.add(technologyDevicesCategoryIconImageView);

        ImageView musicalInstrumentsCategoryIconImageView = (ImageView) viewHolder.get(R.id.musicalInstrumentsCategoryIcon_imageView_addItem);
        iconsImageViews.add(musicalInstrumentsCategoryIconImageView);

        ImageView gamesLeisureCategoryIconImageView = (ImageView) viewHolder.get(R.id.gamesLeisureCategoryIcon_imageView_addItem);
        iconsImageViews.add(gamesLeisureCategoryIconImageView);

        ImageView exerciseOutdoorsCategoryIconImageView = (ImageView) viewHolder.get(R.id.exerciseOutdoorsCategoryIcon_imageView_addItem);
        iconsImageViews.add(exerciseOutdoorsCategoryIconImageView);

        ImageView clothingAccessoriesCategoryIconImageView = (ImageView) viewHolder.get(R.id.clothingAccessoriesCategoryIcon_imageView_addItem);
        iconsImageViews.add(clothingAccessoriesCategoryIconImageView);

        ImageView collectiblesCategoryIconImageView = (ImageView) viewHolder.get(R.id.collectiblesCategoryIcon_imageView_addItem);
        iconsImageViews.add(collectiblesCategoryIconImageView);

        ImageView artsCraftsCategoryIconImageView = (ImageView) viewHolder.get(R.id.artsCraftsCategoryIcon_imageView_addItem);
        iconsImageViews.add(artsCraftsCategoryIconImageView);

        ImageView vehiclesCategoryIconImageView = (ImageView) viewHolder.get(R.id.vehiclesCategoryIcon_imageView_addItem);
        iconsImageViews.add(vehiclesCategoryIconImageView);

        ImageView othersCategoryIconImageView = (ImageView) viewHolder.get(R.id.othersCategoryIcon_imageView_addItem);
        iconsImageViews.add(othersCategoryIconImageView);

        ImageView servicesCategoryIconImageView = (ImageView) viewHolder.get(R.id.servicesCategoryIcon_imageView_addItem);
        iconsImageViews.add(servicesCategoryIconImageView);

        ImageView booksCategoryIconImageView = (ImageView) viewHolder.get(R.id.booksCategoryIcon_imageView_addItem);
        iconsImageViews.add(booksCategoryIconImageView);

        ImageView mediaCategoryIconImageView = (ImageView) viewHolder.get(R.id.mediaCategoryIcon_imageView_addItem);
        iconsImageViews.add(mediaCategoryIconImageView);

        ImageView beautyJewelleryCategoryIconImageView = (ImageView) viewHolder.get(R.id.beautyJewelleryCategoryIcon_imageView_addItem);
        iconsImageViews.add(beautyJewelleryCategoryIconImageView);

        ImageView toolsCategoryIconImageView = (ImageView) viewHolder.get(R.id.toolsCategoryIcon_imageView_addItem);
        iconsImageViews.add(toolsCategoryIconImageView);

        ImageView homemadeHomegrownVegetablesCategoryIconImageView = (ImageView) viewHolder.get(R.id.homemadeHomegrownCategoryIcon_imageView_addItem);
        iconsImageViews.add(homemadeHomegrownVegetablesCategoryIconImageView);

        // Builds the pager on the view with the given id, passing the category names in
        // itemCategories order and this view to the builder.
        CategoryViewPager.Builder builder = new CategoryViewPager.Builder((Activity)getContext(), this, R.id.categoryChooser_velocityViewPager_addItem, itemCategoriesNames());
        builder.setCategoriesIcons(iconsImageViews);
        builder.setMinWidth(getContext().getResources().getInteger(R.integer.categoryView_minWidth_addItem));
        builder.build();
    }


    @Override
    public void setListener(AddItemViewListener itemViewListener) {
        this.listener = itemViewListener;
    }

    /**
     * Looks the progress container up in the whole Activity layout, not inside this view, and
     * shows or hides it from addingItem.
     */
    private void showOrHideAddingItemProgress(){
        Activity activity = (Activity) getContext();
        if (activity != null){
            FrameLayout progressBar = (FrameLayout)activity.findViewById(R.id.progressBarContainer_frameLayout_obtetia);
            if(this.addingItem) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

    @Override
    public void addItemPicture(Bitmap image) {
        cameraPicturesViewPagerAdapter.addImage(image);

        viewHolder.get(R.id.done_frameLayout_addItem).setVisibility(View.VISIBLE);
        viewHolder.get(R.id.done_frameLayout_addItem).setAlpha(1f);

        ((ViewPager) viewHolder.get(R.id.itemPhotos_viewPager_addItem)).setCurrentItem(cameraPicturesViewPagerAdapter.getCount()-1, true);
    }

    @Override
    public void removeItemPicture(Bitmap image) {
        // The index is read before removeImage, so it is the position the picture held.
        int imagePosition = cameraPicturesViewPagerAdapter.getPicturesTaken().indexOf(image);
        cameraPicturesViewPagerAdapter.removeImage(image);

        ((ViewPager) viewHolder.get(R.id.itemPhotos_viewPager_addItem)).setCurrentItem(imagePosition, true);
        // Moves to that position and resets the main page to 1, redrawing the indicator only when
        // the removed picture was at index 1.
        pageIndicator.setMainPageIndex(1);

        if(imagePosition==1){
            pageIndicator.redraw();
        }

        // When no pictures remain, the done button fades to alpha 0 and becomes GONE at the end.
        // addItemPicture later restores both.
        if(getItemPictures().isEmpty()){
            ObjectAnimator gradientFadeOut = ObjectAnimator.ofFloat(viewHolder.get(R.id.done_frameLayout_addItem), "alpha", 0f);
            gradientFadeOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewHolder.get(R.id.done_frameLayout_addItem).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            gradientFadeOut.start();

        }
    }


    @Override
    public void setAddingItem(boolean addingItem) {
        this.addingItem = addingItem;
        showOrHideAddingItemProgress();
    }



    @Override
    public void decideOnRecoverAddItem() {
        RecoverAddItemStateDialogFragment recoverAddItemStateDialogFragment = new RecoverAddItemStateDialogFragment();
        recoverAddItemStateDialogFragment.setListener(this);

        recoverAddItemStateDialogFragment.show(((Activity) getContext()).getFragmentManager().beginTransaction(), RecoverAddItemStateDialogFragment.TAG);
    }

    @Override
    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    @Override
    public String getItemTitle() {
        TextView titleInputTextView = (TextView)viewHolder.get(R.id.itemTitle_editText_addItem);
        String itemTitle = titleInputTextView.getText().toString().replaceAll(freeTextBoxTokenizer, "" + tagsSeparatorToken);

        if(itemTitle.startsWith(""+tagsSeparatorToken)) {
            itemTitle = itemTitle.substring(1);
        }
        if(itemTitle.endsWith(""+tagsSeparatorToken)) {
            itemTitle = itemTitle.substring(0,itemTitle.lastIndexOf(tagsSeparatorToken));
        }
        this.itemTitle = itemTitle;
        return itemTitle;
    }

    @Override
    public void updateItemTitle() {
        ((TextView) viewHolder.get(R.id.itemTitle_editText_addItem)).setText(itemTitle);
        ((TextView)viewHolder.get(R.id.previewTitle_textView_addItem)).setText(itemTitle);
    }

    @Override
    public void setItemDescription(String description) {
        this.itemDescription = description;
    }

    @Override
    public String getItemDescription() {
        EditText descriptionInputTextView = viewHolder.get(R.id.itemTags_editText_addItem);
        return descriptionInputTextView.getText().toString();
    }

    @Override
    public void updateItemDescription() {
        ((TextView) viewHolder.get(R.id.itemTags_editText_addItem)).setText(itemDescription);
    }

    @Override
    public void setItemCategory(Category category) {
        this.itemCategory = category;
    }

    @Override
    public Category getItemCategory() {

        Category itemCategory = null;
        if(this.itemCategory!=null){
            itemCategory = this.itemCategory;
        }
        else {
            VelocityViewPager categoryVelocityViewPager = (VelocityViewPager) viewHolder.get(R.id.categoryChooser_velocityViewPager_addItem);
            if (categoryVelocityViewPager.wasVoluntarlySet()) {
                int selectedCategoryIndex = categoryVelocityViewPager.getCurrentItem();
                this.itemCategory = GlobalAppSettings.itemCategories.get(selectedCategoryIndex);
                itemCategory = this.itemCategory;
            }
        }

        return itemCategory;
    }

    @Override
    public void updateItemCategory() {
        if(itemCategory!=null){
            VelocityViewPager categoryVelocityViewPager = (VelocityViewPager) viewHolder.get(R.id.categoryChooser_velocityViewPager_addItem);
            int categoryIndex = GlobalAppSettings.itemCategories.indexOf(itemCategory);
            categoryVelocityViewPager.setCurrentItemInternal(categoryIndex, true,false,10);
        }
    }

    @Override
    public void setItemPictures(List<Bitmap> pictures) {
        this.itemPictures = pictures;
    }

    @Override
    public List<Bitmap> getItemPictures() {
        this.itemPictures = cameraPicturesViewPagerAdapter.getPicturesTaken();

        if (this.itemPictures ==null){
            this.itemPictures = new ArrayList<>();
        }

        return this.itemPictures;
    }

    @Override
    public void updateItemPictures() {
        setItemCameraImagesViewPager();
        cameraPicturesViewPagerAdapter.setImages(itemPictures);
    }

    @Override
    public void update(){
        updateItemTitle();
        updateItemDescription();
        updateItemCategory();
        updateItemPictures();

        View doneButton = viewHolder.get(R.id.done_frameLayout_addItem);

        if(doneButton.getVisibility()!=View.VISIBLE && !itemPictures.isEmpty()){
            doneButton.setVisibility(View.VISIBLE);

            ObjectAnimator doneButtonFadeIn = ObjectAnimator.ofFloat(doneButton, "alpha", 1f);
            doneButtonFadeIn.setDuration(getResources().getInteger(R.integer.doneButtonFadeIn_animation_duration_addItem));
            doneButtonFadeIn.start();
        }
    }

    @Override
    public void onRecoverUnfinishedAddItem() {
        listener.onRecoverUnfinishedAddItem();
    }

    @Override
    public void onForgetUnfinishedAddItem() {
        setItemCameraImagesViewPager();
    }

}
