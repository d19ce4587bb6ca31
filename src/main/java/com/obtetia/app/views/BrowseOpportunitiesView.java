/*
 * Shows a browsing screen of opportunities. It wires the swap and give buttons to a listener and
 * drives a countdown wheel for the current opportunity. After inflation the child views are cached
 * in a holder and handed to an OpportunitiesDisplayManager, which controls two view pagers and
 * their touch-discarding overlays. setListener must be called before startDisplayingOpportunities
 * and before any button click, since both the manager and the click handlers read the listener.
 * The controller then toggles the buttons through allowOpportunity and forbidOpportunity, and
 * restarts or stops the timer wheel with the progress-wheel methods.
 */
package com.obtetia.app.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.BrowseOpportunitiesViewInterface;
import com.obtetia.app.contracts.views.BrowseOpportunitiesViewListener;
import com.obtetia.app.controllers.GiveOpportunityDialogFragment;
import com.obtetia.app.controllers.MajorActionDialogFragment;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.CustomAlertDialog;
import com.obtetia.app.widgets.DisableableSwipeViewPager;
import com.obtetia.app.widgets.ExtendedFrameLayout;
import com.obtetia.app.widgets.ProgressWheel;
import com.obtetia.app.widgets.UnidirectionalViewPager;

public class BrowseOpportunitiesView extends ExtendedFrameLayout implements BrowseOpportunitiesViewInterface {

    /**
     * Each instance of this view keeps its own holder.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    private BrowseOpportunitiesViewListener listener;

    /**
     * Null in the layout editor, because it is only created in onFinishInflate outside edit mode;
     * any method that uses it then throws.
     */
    private OpportunitiesDisplayManager opportunitiesDisplayManager;
    /**
     * Animates elapsed time from the part of the opportunity already spent up to the total; kept
     * so a later start or finish can cancel it.
     */
    private ValueAnimator opportunityProgressAnimator;
    /**
     * The fade and countdown sequence currently running, kept so it can be cancelled when the
     * wheel is restarted or finished.
     */
    private AnimatorSet opportunityWheelAnimatorSet;


    public BrowseOpportunitiesView(Context context) {
	    super(context);
    }

    public BrowseOpportunitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseOpportunitiesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor gets no holder, click handlers or display manager; only a real
        // inflation wires them.
        if (!isInEditMode()) {
            populateViewHolder();
            setButtonsActions();
            opportunitiesDisplayManager = new OpportunitiesDisplayManager(
                    (UnidirectionalViewPager) viewHolder.get(R.id.otherSide_viewPager_browseOpportunities),
                    (DisableableSwipeViewPager) viewHolder.get(R.id.userSide_viewPager_browseOpportunities),
                    (FrameLayout) viewHolder.get(R.id.touchDiscarderOtherSide_frameLayout_browseOpportunities),
                    (FrameLayout) viewHolder.get(R.id.touchDiscarderUserSide_frameLayout_browseOpportunities));
        }
    }

    /**
     * Caches each child view that the other methods fetch by id, so lookups go through the holder
     * rather than searching the view tree.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.opportunityTime_progressWheel_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.otherSide_viewPager_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.touchDiscarderOtherSide_frameLayout_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.userSide_viewPager_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.touchDiscarderUserSide_frameLayout_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.swapButton_imageView_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.giveOpportunityButton_imageView_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.swapFeedback_imageView_browseOpportunities);
        viewHolder.putViewFromParent(this, R.id.swapButtonLearnLabel_textView_browseOpportunities);

    }

    private void setButtonsActions() {
        viewHolder.get(R.id.swapButton_imageView_browseOpportunities).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the user's current selection to the listener before the dialog opens; the
                // cast assumes the selected side content is an Item.
                listener.onSwap((Item) opportunitiesDisplayManager.getSelectedUserItem());
                Log.d("Selected item:", opportunitiesDisplayManager.getSelectedUserItem().toString());
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.swapFeedback_imageView_browseOpportunities), getContext());
                final MajorActionDialogFragment majorActionDialogFragment = MajorActionDialogFragment.newInstance();
                // Confirming the dialog skips to the next opportunity and then closes the dialog;
                // the swap itself was already passed to the listener above.
                majorActionDialogFragment.setPositiveButton(getContext().getString(R.string.swapDialog_button_text_browse), new CustomAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View alertDialogRootView, View clickedView) {
                        opportunitiesDisplayManager.autoSkipOpportunity();
                        majorActionDialogFragment.dismiss();
                    }
                });
                majorActionDialogFragment.setActionTitle(getContext().getString(R.string.swapDialog_title_text_browse));
                majorActionDialogFragment.setActionMessage(getContext().getString(R.string.swapDialog_message_text_swapins));
                majorActionDialogFragment.setActionImageResource(R.drawable.swapinterested_icon_browseopportunities);
                // Requires the view's context to be an Activity, since its fragment manager shows
                // the dialog.
                majorActionDialogFragment.show(((Activity) getContext()).getFragmentManager().beginTransaction(), MajorActionDialogFragment.TAG);
            }
        });


        viewHolder.get(R.id.giveOpportunityButton_imageView_browseOpportunities).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only notifies the listener; the share dialog opens later, when the
                        // controller calls onGiveOpportunityLinkReady with the link.
                        listener.onGiveOpportunity();
                    }

                });
    }

    @Override
    public void startDisplayingOpportunities() {
        // The context must be a ObtetiaActivity. Set the listener first, because the manager
        // receives it here.
        opportunitiesDisplayManager.startDisplaying((ObtetiaActivity) getContext(), listener);
    }


    @Override
    public void setListener(BrowseOpportunitiesViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void allowOpportunity() {

        // Each button is enabled and made clickable from the flags of the listener's current
        // opportunity, so a button can stay disabled even here.
        ImageView swapButtonImageView = ((ImageView) viewHolder.get(R.id.swapButton_imageView_browseOpportunities));
        ImageView giveOpportunityButtonImageView = (ImageView) viewHolder.get(R.id.giveOpportunityButton_imageView_browseOpportunities);

        swapButtonImageView.setEnabled(listener.getCurrentOpportunity().canBeSwapped());
        swapButtonImageView.setClickable(listener.getCurrentOpportunity().canBeSwapped());

        giveOpportunityButtonImageView.setEnabled(listener.getCurrentOpportunity().canBeGiven());
        giveOpportunityButtonImageView.setClickable(listener.getCurrentOpportunity().canBeGiven());

    }

    @Override
    public void forbidOpportunity(boolean toSkip) {

        ImageView swapButtonImageView = ((ImageView) viewHolder.get(R.id.swapButton_imageView_browseOpportunities));
        ImageView giveOpportunityButtonImageView = (ImageView) viewHolder.get(R.id.giveOpportunityButton_imageView_browseOpportunities);

        // Both buttons are switched off whatever toSkip is.
        swapButtonImageView.setClickable(false);
        swapButtonImageView.setEnabled(false);

        giveOpportunityButtonImageView.setEnabled(false);
        giveOpportunityButtonImageView.setClickable(false);

        // Skipping needs both conditions: the caller asks for it and the manager reports that its
        // view pagers were touched recently. Otherwise the opportunity stays on screen with
        // disabled buttons.
        if (opportunitiesDisplayManager.viewpagersTouchedRecently() && toSkip) {
            opportunitiesDisplayManager.autoSkipOpportunity();
        }

    }

    @Override
    public void onGiveOpportunityLinkReady(final String link, String otherPartyItemTitle) {
        GiveOpportunityDialogFragment giveDialogFragment = GiveOpportunityDialogFragment.newInstance();
        // The dialog's button hands the link to a plain-text ACTION_SEND through a chooser, so the
        // user picks the app that shares it.
        giveDialogFragment.setOnClickListener(new CustomAlertDialog.OnClickListener() {
            @Override
            public void onClick(View alertDialogRootView, View clickedView) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, link);
                i.setType("text/plain");
                getContext().startActivity(Intent.createChooser(i, getResources().getString(R.string.giveOn_text_myActivity)));
            }
        });
        giveDialogFragment.setOtherPartyItemName(otherPartyItemTitle);
        giveDialogFragment.show(((Activity)getContext()).getFragmentManager().beginTransaction(), GiveOpportunityDialogFragment.TAG);
    }

    @Override
    public void onSwapSuccessful() {
    }

    @Override
    public void onSwapUnsuccessful() {
        Toast.makeText(getContext(), getContext().getString(R.string.proposalNotSent_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSwapError() {
        Toast.makeText(getContext(), getContext().getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
    }

    @Override
    public void startOpportunityProgressWheel(int remainingTime, final int totalTime) {
        final ProgressWheel opportunityTimeProgressWheel = (ProgressWheel) viewHolder.get(R.id.opportunityTime_progressWheel_browseOpportunities);

        // One duration shared by both the fade-out and the fade-in.
        int fadeAnimationsDuration = getContext().getResources().getInteger(R.integer.opportunityProgressWheel_fades_duration_browseOpportunities);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(opportunityTimeProgressWheel, "alpha", 1f,  0f);
        fadeOut.setDuration(fadeAnimationsDuration);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(opportunityTimeProgressWheel, "alpha", 0f,  1f);
        fadeIn.setDuration(fadeAnimationsDuration);

        // The fade-out runs before the countdown starts, so its duration is taken off the
        // remaining time and clamped at zero. For example, remainingTime 10000 and a 300 ms fade
        // leave 9700.
        remainingTime = Math.max(remainingTime - fadeAnimationsDuration, 0);

        // Any running countdown is stopped before a new one replaces it.
        if (opportunityProgressAnimator != null) {
            opportunityProgressAnimator.cancel();
        } else {
            opportunityProgressAnimator = new ValueAnimator();
        }
        // Counts elapsed time linearly from the part already spent up to totalTime. With totalTime
        // 20000 and 9700 left, it runs from 10300 to 20000 over 9700 ms.
        opportunityProgressAnimator = ValueAnimator.ofFloat((float) (totalTime - remainingTime), (float) totalTime);
        opportunityProgressAnimator.setDuration(remainingTime);
        opportunityProgressAnimator.setInterpolator(new LinearInterpolator());
        opportunityProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Turns elapsed time into the fraction left and then into degrees. At 10300 of
                // 20000 the fraction is 0.485 and the wheel shows 175 of 360, falling to 0 when
                // the time is up.
                float wheelLeftPercentage = 1f - ((float) animation.getAnimatedValue() / totalTime);
                opportunityTimeProgressWheel.setProgress(Math.round(360*wheelLeftPercentage));
            }
        });

        // Cancelling the previous set keeps an older fade or countdown from overlapping the new
        // one.
        if (opportunityWheelAnimatorSet != null) {
            opportunityWheelAnimatorSet.cancel();
        }
        AnimatorSet fadeOutFadeInStartWheel = new AnimatorSet();
        opportunityWheelAnimatorSet = fadeOutFadeInStartWheel;
        // Both calls chain from fadeOut, so once the fade-out ends, the fade-in and the countdown
        // start together.
        fadeOutFadeInStartWheel.playSequentially(fadeOut, fadeIn);
        fadeOutFadeInStartWheel.playSequentially(fadeOut, opportunityProgressAnimator);

        fadeOutFadeInStartWheel.start();
    }

    @Override
    public void finishOpportunityProgressWheel() {
        if (opportunityWheelAnimatorSet != null) {
            opportunityWheelAnimatorSet.cancel();
        }
        if (opportunityProgressAnimator != null) {
            opportunityProgressAnimator.cancel();
        }
    }

    public OpportunitySideContent getSelectedItem() {
        return opportunitiesDisplayManager.getSelectedUserItem();
    }

    @Override
    public void setLearningMode(boolean learningMode) {
        View swapButtonLearnLabel = viewHolder.get(R.id.swapButtonLearnLabel_textView_browseOpportunities);
        // Only a false value hides the label; true leaves its current visibility unchanged, so a
        // hidden label is not shown again here.
        if (!learningMode) {
            swapButtonLearnLabel.setVisibility(GONE);
        }
    }
}
