/*
 * Shows a menu screen with five icon buttons, a reputation rating bar with a description, a marker
 * for new swap-ins and a swipeable panel of tips. After inflation it caches its child views in a
 * holder, slides the icons in one after another, starts a looping glow behind the browse icon,
 * wires the clicks and fills the pager. The glow loop is started and canceled as the view is
 * attached to and detached from its window. Reputation and swap-in state are only stored by their
 * setters and reach the screen when update() runs on the UI thread, so the setters should be
 * called before update(). Each icon click calls the listener without a null check, so setListener
 * must be called before the user can tap.
 */
package com.obtetia.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.MenuViewInterface;
import com.obtetia.app.contracts.views.MenuViewListener;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.InteractionPanelContent;
import com.obtetia.app.models.entities.InteractionPanelTip;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.utils.DistributionRandomizer;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ExtendedFrameLayout;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class MenuView extends ExtendedFrameLayout implements MenuViewInterface {

    /*
    Variables ******************************************************************************************************
     */

    private ViewHolder viewHolder = new ViewHolder();
    // Stored in a field so that window attach and detach can restart or cancel the glow loop; it
    // stays null when the view is created in edit mode, which is why both callbacks check it.
    private AnimatorSet browseGlowAnimatorSet;
    private MenuViewListener listener;

    // The reputation, its confidence and the swap-in flag are written only by the setters and read
    // only inside update()'s Runnable; before any setter call they read as 0.0, 0.0 and false.
    private double reputation;
    private double reputationConfidence;
    private boolean hasSwapins;

    /*
    Lifecycle methods **********************************************************************************************
     */

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // check if we are running from the preview tool
        if (!isInEditMode()) {
            // This must run first, because every later step looks its views up in the holder. The
            // holder belongs to this MenuView instance alone.
            populateViewHolder();
            // animateMenuButtons casts the context to Activity to read the screen height, so this
            // view must be inflated with an Activity as its context.
            animateMenuButtons();
            // The glow starts here, before the view is attached; onAttachedToWindow checks
            // isStarted so the running loop is not started a second time.
            animateBrowseButtonGlow();
            setButtonsActions();
            setUpInteractionPanelViewPager();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the set was canceled and is no longer started, so reattaching begins a
        // fresh glow cycle.
        if (browseGlowAnimatorSet != null && !browseGlowAnimatorSet.isStarted()) {
            browseGlowAnimatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Canceling fires the listener's cancel callback before its end callback; the flag set
        // there keeps onAnimationEnd from restarting the loop on a detached view.
        if (browseGlowAnimatorSet != null) {
            browseGlowAnimatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    /*
    Private methods ************************************************************************************************
     */

    private void populateViewHolder() {
        // Every id registered here is later fetched with viewHolder.get and cast to a specific
        // widget type, so each must be a child of this layout with the matching type.
        viewHolder.putViewFromParent(this, R.id.browseGlow_imageView_menu);

        viewHolder.putViewFromParent(this, R.id.reputation_ratingBar_menu);

        viewHolder.putViewFromParent(this, R.id.browseIconContainer_linearLayout_menu);
        viewHolder.putViewFromParent(this, R.id.swapinsIconContainer_linearLayout_menu);
        viewHolder.putViewFromParent(this, R.id.activityIconContainer_linearLayout_menu);
        viewHolder.putViewFromParent(this, R.id.myItemsIconContainer_linearLayout_menu);
        viewHolder.putViewFromParent(this, R.id.settingsIconContainer_linearLayout_menu);

        viewHolder.putViewFromParent(this, R.id.browseFeedback_imageView_menu);
        viewHolder.putViewFromParent(this, R.id.swapinsFeedback_imageView_menu);
        viewHolder.putViewFromParent(this, R.id.activityFeedback_imageView_menu);
        viewHolder.putViewFromParent(this, R.id.myItemsFeedback_imageView_menu);
        viewHolder.putViewFromParent(this, R.id.settingsFeedback_imageView_menu);

        viewHolder.putViewFromParent(this, R.id.interactionPanel_frameLayout_menu);
        viewHolder.putViewFromParent(this, R.id.interactionPanel_viewPager_menu);

        viewHolder.putViewFromParent(this, R.id.newSwapins_imageView_menu);
        viewHolder.putViewFromParent(this, R.id.reputationLevel_textView_menu);
    }

    private void setUpInteractionPanelViewPager() {
        ViewPager interactionPanelViewPager =
                (ViewPager) viewHolder.get(R.id.interactionPanel_viewPager_menu);

        // set the basic adapter to generate and remove the items
        interactionPanelViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // A large fixed count lets the user swipe both ways; the pager starts at 512 / 2 =
                // 256, leaving 256 pages on either side.
                return 512;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the inflated view itself, as returned by
                // instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The position is ignored: every page gets fresh random content, so a page that
                // was destroyed and is created again may show a different tip.
                return inflateInteractionPanelView(container, generateInteractionPanelContent());
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that inflateInteractionPanelView added to the container.
                container.removeView((View) object);
            }
        });

        // set to central position
        interactionPanelViewPager.setCurrentItem(interactionPanelViewPager.getAdapter().getCount() / 2, false);
    }

    private InteractionPanelContent generateInteractionPanelContent() {

        // A new randomizer is built on each call from the shared probability table in the
        // settings.
        DistributionRandomizer<Integer> tipRandomizer =
                new DistributionRandomizer<>(GlobalAppSettings.interactionPanelTextsProbabilities);

        // The picked Integer is used as a string resource id, so every key in the probability
        // table must be a valid string resource.
        Integer randomTipId = tipRandomizer.pick();

        return new InteractionPanelTip(getResources().getString(randomTipId));
    }

    private View inflateInteractionPanelView(ViewGroup rootContainer, InteractionPanelContent interactionPanelContent) {
        // Inflated with attachToRoot false so the layout params come from the container, then
        // added explicitly below, since the pager expects instantiateItem to add its own view.
        View tipView = LayoutInflater.from(getContext())
                .inflate(R.layout.interactionpanelsimpletext_layout_menuview, rootContainer, false);

        TextView tipTextView = (TextView) tipView.findViewById(R.id.interactionPanelSimpleText_textView_menu);
        // Cleared first so that any content type other than a tip shows an empty panel.
        tipTextView.setText("");

        if (interactionPanelContent instanceof InteractionPanelTip) {
            InteractionPanelTip tip = (InteractionPanelTip) interactionPanelContent;
            // The tip string is parsed as HTML, and the link movement method makes any links in it
            // respond to taps.
            tipTextView.setText(Html.fromHtml(tip.getTip()));
            tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        rootContainer.addView(tipView);

        return tipView;
    }

    private void setButtonsActions() {
        // Each container follows the same pattern: tell the listener which screen to open, then
        // play the ripple on the feedback image that belongs to that icon.
        viewHolder.get(R.id.browseIconContainer_linearLayout_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenBrowse();
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.browseFeedback_imageView_menu), getContext());
            }
        });

        viewHolder.get(R.id.swapinsIconContainer_linearLayout_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenSwapins();
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.swapinsFeedback_imageView_menu), getContext());
            }
        });

        viewHolder.get(R.id.activityIconContainer_linearLayout_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenActivity();
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.activityFeedback_imageView_menu), getContext());
            }
        });

        viewHolder.get(R.id.myItemsIconContainer_linearLayout_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenMyItems();
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.myItemsFeedback_imageView_menu), getContext());
            }
        });

        viewHolder.get(R.id.settingsIconContainer_linearLayout_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenSettings();
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.settingsFeedback_imageView_menu), getContext());
            }
        });

    }

    // Animates the bar's rating property from whatever it currently shows to the stored
    // reputation, so repeated updates continue from the last displayed value; for example, a bar
    // at 2.0 with reputation 3.5 sweeps up through 1.5 stars over the configured duration.
    private void animateReputation() {
        int reputationAnimationDuration = getContext().getResources()
                .getInteger(R.integer.reputation_animation_duration_menu);

        RatingBar ratingBar = (RatingBar) viewHolder.get(R.id.reputation_ratingBar_menu);

        float startRating = ratingBar.getRating();
        float endRating = (float) reputation;

        ObjectAnimator reputationAnimation =
                ObjectAnimator.ofFloat(ratingBar, "rating", startRating, endRating);
        reputationAnimation.setDuration(reputationAnimationDuration);
        reputationAnimation.start();
    }

    // The glow view is enlarged 1.8 times, and its alpha rises from 20 / 1000 = 0.02 to 0.40 over
    // 1200 ms and falls back to 0.02 over another 1200 ms, giving one 2400 ms cycle that the
    // listener then repeats.
    private void animateBrowseButtonGlow() {
        View browseGlowView = viewHolder.get(R.id.browseGlow_imageView_menu);
        browseGlowView.setScaleX(1.8f);
        browseGlowView.setScaleY(1.8f);

        final int timePerCycle = 1200;
        final int animatedPercentage = 20;

        final ObjectAnimator browseGlowAlphaUp =
                ObjectAnimator.ofFloat(browseGlowView, "alpha", (float) animatedPercentage / 1000, 0.40f);
        browseGlowAlphaUp.setDuration(timePerCycle);
        browseGlowAlphaUp.setInterpolator(new AccelerateDecelerateInterpolator());

        final ObjectAnimator browseGlowAlphaDown =
                ObjectAnimator.ofFloat(browseGlowView, "alpha", 0.40f, (float) animatedPercentage / 1000);
        browseGlowAlphaDown.setDuration(timePerCycle);
        browseGlowAlphaDown.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet alphaAnimatorSet = new AnimatorSet();
        browseGlowAnimatorSet = alphaAnimatorSet;
        // The down phase is scheduled after the up phase, so each cycle begins at the low alpha.
        alphaAnimatorSet.play(browseGlowAlphaDown)
                .after(browseGlowAlphaUp);

        // restart the glow cycle whenever it ends without being canceled
        alphaAnimatorSet.addListener(new AnimatorListenerAdapter() {

            // The flag is reset on every start, so a loop that was canceled can loop again once it
            // is started anew.
            boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // Restarting from onAnimationEnd is what makes the two-phase set repeat
                    // without end until it is canceled.
                    alphaAnimatorSet.start();
                }
            }
        });

        alphaAnimatorSet.start();
    }

    // Pushes the five icon containers down by a fraction of the screen height and animates each
    // back to zero translation with a decelerating curve, staggered in time.
    private void animateMenuButtons() {
        TypedValue typedValue = new TypedValue();
        //noinspection ResourceType
        getResources().getValue(R.dimen.icons_animation_screenPercentageTranslationY_menu, typedValue, true);
        // getFloat needs the resource to be stored as a plain float; the same TypedValue is reused
        // for the decelerate factor read below.
        float iconsAnimationScreenPercentageTranslationY = typedValue.getFloat();
        int iconsAnimationStartDelay =  getContext().getResources()
                .getInteger(R.integer.icons_animation_startDelay_menu);
        int iconsAnimationDelayBetween = getContext().getResources()
                .getInteger(R.integer.icons_animation_delayBetween_menu);
        int iconsAnimationDuration = getContext().getResources()
                .getInteger(R.integer.icons_animation_duration_menu);
        //noinspection ResourceType
        getResources().getValue(R.dimen.icons_animation_decelerateFactor_menu, typedValue, true);
        float iconsAnimationDecelerateFactor = typedValue.getFloat();

        //get screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The full display height in pixels, so the offset depends on the screen and not on this
        // view's own size.
        int screenHeight = metrics.heightPixels;

        // set translation for those views that will be animated
        int iconsAnimationTranslationY = (int) (screenHeight * iconsAnimationScreenPercentageTranslationY);
        ((LinearLayout) viewHolder.get(R.id.browseIconContainer_linearLayout_menu))
                .setTranslationY(iconsAnimationTranslationY);
        ((LinearLayout) viewHolder.get(R.id.swapinsIconContainer_linearLayout_menu))
                .setTranslationY(iconsAnimationTranslationY);
        ((LinearLayout) viewHolder.get(R.id.activityIconContainer_linearLayout_menu))
                .setTranslationY(iconsAnimationTranslationY);
        ((LinearLayout) viewHolder.get(R.id.myItemsIconContainer_linearLayout_menu))
                .setTranslationY(iconsAnimationTranslationY);
        ((LinearLayout) viewHolder.get(R.id.settingsIconContainer_linearLayout_menu))
                .setTranslationY(iconsAnimationTranslationY);

        // create the animation
        final AnimatorSet iconsAnimatorSet = new AnimatorSet();

        ObjectAnimator browseIconContainerAnimation =
                ObjectAnimator.ofFloat(
                        viewHolder.get(R.id.browseIconContainer_linearLayout_menu),
                        "translationY",
                        iconsAnimationTranslationY,
                        0);
        browseIconContainerAnimation.setDuration(iconsAnimationDuration);
        browseIconContainerAnimation.setInterpolator(new DecelerateInterpolator(iconsAnimationDecelerateFactor));

        ObjectAnimator swapinsIconContainerAnimation =
                ObjectAnimator.ofFloat(
                        viewHolder.get(R.id.swapinsIconContainer_linearLayout_menu),
                        "translationY",
                        iconsAnimationTranslationY,
                        0);
        swapinsIconContainerAnimation.setDuration(iconsAnimationDuration);
        swapinsIconContainerAnimation.setInterpolator(new DecelerateInterpolator(iconsAnimationDecelerateFactor));

        ObjectAnimator activityIconContainerAnimation =
                ObjectAnimator.ofFloat(
                        viewHolder.get(R.id.activityIconContainer_linearLayout_menu),
                        "translationY",
                        iconsAnimationTranslationY,
                        0);
        activityIconContainerAnimation.setDuration(iconsAnimationDuration);
        activityIconContainerAnimation.setInterpolator(new DecelerateInterpolator(iconsAnimationDecelerateFactor));

        ObjectAnimator myItemsIconContainerAnimation =
                ObjectAnimator.ofFloat(
                        viewHolder.get(R.id.myItemsIconContainer_linearLayout_menu),
                        "translationY",
                        iconsAnimationTranslationY,
                        0);
        myItemsIconContainerAnimation.setDuration(iconsAnimationDuration);
        myItemsIconContainerAnimation.setInterpolator(new DecelerateInterpolator(iconsAnimationDecelerateFactor));

        ObjectAnimator settingsIconContainerAnimation =
                ObjectAnimator.ofFloat(
                        viewHolder.get(R.id.settingsIconContainer_linearLayout_menu),
                        "translationY",
                        iconsAnimationTranslationY,
                        0);
        settingsIconContainerAnimation.setDuration(iconsAnimationDuration);
        settingsIconContainerAnimation.setInterpolator(new DecelerateInterpolator(iconsAnimationDecelerateFactor));

        // run them one after the other each with a determined delay in between
        iconsAnimatorSet.play(swapinsIconContainerAnimation)
                .after(iconsAnimationStartDelay);
        // Swap-ins moves first, followed by browse, activity, my items and settings in that order;
        // with a start delay of 300 ms and a gap of 100 ms they would begin at 300, 400, 500, 600
        // and 700 ms.
        iconsAnimatorSet.play(browseIconContainerAnimation)
                .after(iconsAnimationStartDelay + iconsAnimationDelayBetween);
        iconsAnimatorSet.play(activityIconContainerAnimation)
                .after(iconsAnimationStartDelay + (iconsAnimationDelayBetween * 2));
        iconsAnimatorSet.play(myItemsIconContainerAnimation)
                .after(iconsAnimationStartDelay + (iconsAnimationDelayBetween * 3));
        iconsAnimatorSet.play(settingsIconContainerAnimation)
                .after(iconsAnimationStartDelay + (iconsAnimationDelayBetween * 4));

        // start the animation
        iconsAnimatorSet.start();
    }

    /*
    Public methods *************************************************************************************************
     */

    @Override
    public void setListener(MenuViewListener listener) {
        // The click handlers read this field directly, so it must be set before any icon can be
        // tapped.
        this.listener = listener;
    }

    @Override
    public void setHasSwapins(boolean hasSwapins) {
        // Only stored; the new-swap-ins marker changes on the next update().
        this.hasSwapins = hasSwapins;
    }

    @Override
    public void update() {
        // The context must be a ObtetiaActivity. Posting to the UI thread lets update() be
        // called from any thread. The fields are read when the Runnable runs, not when update() is
        // called.
        final ObtetiaActivity obtetiaActivity = (ObtetiaActivity) getContext();
        // Every view access and animation in update() runs inside this Runnable, which keeps them
        // on the UI thread.
        obtetiaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // set the reputation
                RatingBar reputationBar = (RatingBar) viewHolder.get(R.id.reputation_ratingBar_menu);
                // The confidence is passed with the source range 0 to 1 and the target range 0.40
                // to 1, and the result becomes the bar's alpha.
                reputationBar.setAlpha((float) Misc.convertValueToNewRange(0, 1,
                        0.40, 1, reputationConfidence));

                // set the reputation level description according to both the reputation level and confidence
                TextView reputationLevelTextView =
                        (TextView) viewHolder.get(R.id.reputationLevel_textView_menu);

                // The description text is chosen from both the reputation and its confidence, not
                // from the reputation alone.
                reputationLevelTextView.setText(Misc.descriptionForReputation(reputation, reputationConfidence, getContext()));

                // animate the reputation
                animateReputation();

                // set the new items indicator visibility
                View view = viewHolder.get(R.id.newSwapins_imageView_menu);
                // INVISIBLE hides the marker but keeps its space in the layout, so the surrounding
                // views do not shift when it toggles.
                view.setVisibility(hasSwapins ? VISIBLE : INVISIBLE);
            }
        });
    }

    @Override
    public void setReputation(double reputation, double reputationConfidence) {
       // Nothing is drawn here; both values reach the bar and the label only when update() runs
       // next.
       this.reputation = reputation;
       this.reputationConfidence = reputationConfidence;
    }

}
