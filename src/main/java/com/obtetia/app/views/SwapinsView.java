package com.obtetia.app.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.SwapinsViewInterface;
import com.obtetia.app.contracts.views.SwapinsViewListener;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ExtendedFrameLayout;
import com.obtetia.app.widgets.UnidirectionalViewPager;

import java.util.List;

/**
 * The swap-ins screen: a pager of proposals with the option buttons under it. No deal and send
 * proposal move the pager on to the next proposal (SwapinsDisplayManager reports the refusal when
 * the page changes). It's a deal accepts the proposal, offers to share the deal and lets the user
 * swipe on to the next one. Negotiate shows the two buttons that pick the items of each side;
 * once the items differ from the proposal received, it's a deal becomes send proposal.
 */
public class SwapinsView extends ExtendedFrameLayout implements SwapinsViewInterface {

    /**
     * Each instance of this view reads and writes its own holder.
     */
    private ViewHolder viewHolder = new ViewHolder();

    private SwapinsViewListener listener;

    private SwapinsDisplayManager swapinsDisplayManager;

    /**
     * Shows the learn labels under the buttons. True until the controller says otherwise.
     */
    private boolean learningMode = true;


    public SwapinsView(Context context) {
        super(context);
    }

    public SwapinsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwapinsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor nothing is looked up, and the display manager stays null.
        if (!isInEditMode()) {
            populateViewHolder();
            setButtonsActions();
            // Built only after populateViewHolder, because it reads the buttons from the holder.
            swapinsDisplayManager = new SwapinsDisplayManager(
                    (UnidirectionalViewPager) viewHolder.get(R.id.swapins_viewPager_swapins), viewHolder, this);
        }
    }

    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.swapins_viewPager_swapins);
        viewHolder.putViewFromParent(this, R.id.noDealButton_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.negotiateButton_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.itsADealButton_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.sendProposalButton_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.noDealButtonLearnLabel_textView_swapins);
        viewHolder.putViewFromParent(this, R.id.negotiateButtonLearnLabel_textView_swapins);
        viewHolder.putViewFromParent(this, R.id.itsADealButtonLearnLabel_textView_swapins);
        viewHolder.putViewFromParent(this, R.id.sendProposalButtonLearnLabel_textView_swapins);
        viewHolder.putViewFromParent(this, R.id.noDealFeedback_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.pickItemsOtherSideContainer_linearLayout_swapins);
        viewHolder.putViewFromParent(this, R.id.pickItemsUserSideContainer_linearLayout_swapins);
        viewHolder.putViewFromParent(this, R.id.shareDealButton_imageView_swapins);
        viewHolder.putViewFromParent(this, R.id.shareViewContainer_frameLayout_swapins);
    }

    private void setButtonsActions() {
        viewHolder.get(R.id.noDealButton_imageView_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Misc.playRippleButtonFeedback(viewHolder.get(R.id.noDealFeedback_imageView_swapins), getContext());
                swapinsDisplayManager.setSelectedOption(SwapinsDisplayManager.SwapinOption.NO_DEAL);
                keepOnlyOption(R.id.noDealButton_imageView_swapins, R.id.noDealButtonLearnLabel_textView_swapins);
                // The refusal itself is reported by the display manager once the next page is
                // selected.
                moveToNextSwapin();
            }
        });

        viewHolder.get(R.id.negotiateButton_imageView_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.registerUserKnowsHeCanNegotiate();
                swapinsDisplayManager.setSelectedOption(SwapinsDisplayManager.SwapinOption.NEGOTIATE);
                showOption(R.id.negotiateButton_imageView_swapins, R.id.negotiateButtonLearnLabel_textView_swapins, false);
                showView(viewHolder.get(R.id.pickItemsOtherSideContainer_linearLayout_swapins), true);
                showView(viewHolder.get(R.id.pickItemsUserSideContainer_linearLayout_swapins), true);
            }
        });

        viewHolder.get(R.id.pickItemsUserSideContainer_linearLayout_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPickUserItems();
            }
        });

        viewHolder.get(R.id.pickItemsOtherSideContainer_linearLayout_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPickOtherItems();
            }
        });

        viewHolder.get(R.id.itsADealButton_imageView_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAcceptSwapin();
                swapinsDisplayManager.setSelectedOption(SwapinsDisplayManager.SwapinOption.ITS_A_DEAL);
                keepOnlyOption(R.id.itsADealButton_imageView_swapins, R.id.itsADealButtonLearnLabel_textView_swapins);
                // The deal stays on screen so it can be shared; the user swipes on to the next
                // proposal, and the display manager locks the pager again there.
                showView(viewHolder.get(R.id.shareDealButton_imageView_swapins), true);
                ((UnidirectionalViewPager) viewHolder.get(R.id.swapins_viewPager_swapins)).setSwippable(true);
            }
        });

        viewHolder.get(R.id.sendProposalButton_imageView_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSendProposal();
                swapinsDisplayManager.setSelectedOption(SwapinsDisplayManager.SwapinOption.SENT_PROPOSAL);
                keepOnlyOption(R.id.sendProposalButton_imageView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins);
                moveToNextSwapin();
            }
        });

        viewHolder.get(R.id.shareDealButton_imageView_swapins).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareDeal();
            }
        });
    }

    @Override
    public void setListener(SwapinsViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts again from the first proposal. The context must be an Activity, and the listener must
     * be set first, because the manager receives it here.
     */
    @Override
    public void displaySwapins(List<Proposal> proposals) {
        swapinsDisplayManager.setSelectedOption(null);
        swapinsDisplayManager.startDisplaying((Activity) getContext(), proposals, listener);

        // The manager only sets the buttons up when the pager settles on a new page, so the first
        // page is set up here. With no proposal, the first page is the "no more" page.
        if (proposals.isEmpty()) {
            hideAndSetUnclickableAllButtons();
        } else {
            makeOptionButtonsReappear();
        }
    }

    /**
     * Called when a page is selected, while the pager may still be moving to it. The buttons stay
     * as they are until the pager settles, when the display manager calls
     * makeOptionButtonsReappear for the new proposal.
     */
    @Override
    public void updateNewProposal(Proposal newProposal) {
    }

    /**
     * The current proposal's items were changed by picking; its page is rebuilt to show them.
     * SwapinsFragment passes, as the flag, whether the proposal is still similar to the one
     * received: then it can be accepted as it is, otherwise it can be sent as a counter-proposal.
     */
    @Override
    public void updateCurrentProposal(Proposal currentProposal, boolean newNegotiation) {
        swapinsDisplayManager.refresh();

        showOption(R.id.itsADealButton_imageView_swapins, R.id.itsADealButtonLearnLabel_textView_swapins, newNegotiation);
        showOption(R.id.sendProposalButton_imageView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins, !newNegotiation);
    }

    @Override
    public void setLearningMode(boolean learningMode) {
        this.learningMode = learningMode;
        updateLearnLabel(R.id.noDealButton_imageView_swapins, R.id.noDealButtonLearnLabel_textView_swapins);
        updateLearnLabel(R.id.negotiateButton_imageView_swapins, R.id.negotiateButtonLearnLabel_textView_swapins);
        updateLearnLabel(R.id.itsADealButton_imageView_swapins, R.id.itsADealButtonLearnLabel_textView_swapins);
        updateLearnLabel(R.id.sendProposalButton_imageView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins);
    }

    /**
     * The container that Misc.shareSwap draws the share view in, off screen.
     */
    @Override
    public FrameLayout getShareContainerLayout() {
        return (FrameLayout) viewHolder.get(R.id.shareViewContainer_frameLayout_swapins);
    }

    /**
     * Rebuilds the pages from the proposals the pager holds.
     */
    @Override
    public void update() {
        swapinsDisplayManager.refresh();
    }

    /**
     * The options of a proposal not decided yet: no deal, negotiate and it's a deal. Called when
     * the pager settles on a proposal's page. This is also where the user is told, now and then,
     * that he can negotiate.
     */
    public void makeOptionButtonsReappear() {
        resetOptionViews();

        showOption(R.id.noDealButton_imageView_swapins, R.id.noDealButtonLearnLabel_textView_swapins, true);
        showOption(R.id.negotiateButton_imageView_swapins, R.id.negotiateButtonLearnLabel_textView_swapins, true);
        showOption(R.id.itsADealButton_imageView_swapins, R.id.itsADealButtonLearnLabel_textView_swapins, true);
        showOption(R.id.sendProposalButton_imageView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins, false);
        showView(viewHolder.get(R.id.pickItemsOtherSideContainer_linearLayout_swapins), false);
        showView(viewHolder.get(R.id.pickItemsUserSideContainer_linearLayout_swapins), false);
        showView(viewHolder.get(R.id.shareDealButton_imageView_swapins), false);

        if (listener.mustUserBeToldHeCanNegotiate()) {
            tellUserHeCanNegotiate();
            listener.userHasBeenToldHeCanNegotiate();
        }
    }

    /**
     * Hides every option while the pager leaves a page, and puts back what the fading on the way
     * out changed, so the buttons come back as they were.
     */
    public void makeOptionButtonsDisappearAndReturnToPosition() {
        hideAndSetUnclickableAllButtons();
        resetOptionViews();
    }

    /**
     * For a page with no proposal: nothing can be chosen there.
     */
    public void hideAndSetUnclickableAllButtons() {
        showOption(R.id.noDealButton_imageView_swapins, R.id.noDealButtonLearnLabel_textView_swapins, false);
        showOption(R.id.negotiateButton_imageView_swapins, R.id.negotiateButtonLearnLabel_textView_swapins, false);
        showOption(R.id.itsADealButton_imageView_swapins, R.id.itsADealButtonLearnLabel_textView_swapins, false);
        showOption(R.id.sendProposalButton_imageView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins, false);
        showView(viewHolder.get(R.id.pickItemsOtherSideContainer_linearLayout_swapins), false);
        showView(viewHolder.get(R.id.pickItemsUserSideContainer_linearLayout_swapins), false);
        showView(viewHolder.get(R.id.shareDealButton_imageView_swapins), false);
    }

    /**
     * Smooth-scrolls to the next page. The pager is not swipeable, but it still moves when told
     * to, and the display manager handles the page change as for a swipe.
     */
    private void moveToNextSwapin() {
        UnidirectionalViewPager swapinsViewPager = (UnidirectionalViewPager) viewHolder.get(R.id.swapins_viewPager_swapins);
        swapinsViewPager.setCurrentItem(swapinsViewPager.getCurrentItem() + 1, true);
    }

    /**
     * Once an option is chosen, only its button stays (the display manager fades it out as the
     * page leaves), and it can't be chosen again.
     */
    private void keepOnlyOption(int buttonId, int learnLabelId) {
        hideAndSetUnclickableAllButtons();
        showOption(buttonId, learnLabelId, true);
        viewHolder.get(buttonId).setClickable(false);
    }

    /**
     * Shows or hides a button with its learn label. A shown button is clickable; its label shows
     * only in learning mode.
     */
    private void showOption(int buttonId, int learnLabelId, boolean shown) {
        showView(viewHolder.get(buttonId), shown);
        updateLearnLabel(buttonId, learnLabelId);
    }

    private void updateLearnLabel(int buttonId, int learnLabelId) {
        boolean buttonShown = viewHolder.get(buttonId).getVisibility() == VISIBLE;
        viewHolder.get(learnLabelId).setVisibility((learningMode && buttonShown) ? VISIBLE : GONE);
    }

    private void showView(View view, boolean shown) {
        view.setVisibility(shown ? VISIBLE : GONE);
        view.setClickable(shown);
    }

    /**
     * Full alpha and normal scale for every option view, as before the display manager faded them.
     */
    private void resetOptionViews() {
        int[] optionViewIds = {R.id.noDealButton_imageView_swapins, R.id.negotiateButton_imageView_swapins,
                R.id.itsADealButton_imageView_swapins, R.id.sendProposalButton_imageView_swapins,
                R.id.noDealButtonLearnLabel_textView_swapins, R.id.negotiateButtonLearnLabel_textView_swapins,
                R.id.itsADealButtonLearnLabel_textView_swapins, R.id.sendProposalButtonLearnLabel_textView_swapins,
                R.id.pickItemsOtherSideContainer_linearLayout_swapins, R.id.pickItemsUserSideContainer_linearLayout_swapins,
                R.id.shareDealButton_imageView_swapins};
        for (int id : optionViewIds) {
            View optionView = viewHolder.get(id);
            optionView.setAlpha(1.0F);
            optionView.setScaleX(1.0F);
            optionView.setScaleY(1.0F);
        }
    }

    /**
     * The negotiate button pulses twice, with its label shown even outside learning mode.
     */
    private void tellUserHeCanNegotiate() {
        viewHolder.get(R.id.negotiateButtonLearnLabel_textView_swapins).setVisibility(VISIBLE);

        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(viewHolder.get(R.id.negotiateButton_imageView_swapins),
                PropertyValuesHolder.ofFloat("scaleX", 1.0F, 1.25F),
                PropertyValuesHolder.ofFloat("scaleY", 1.0F, 1.25F));
        pulse.setDuration(300);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(3);
        pulse.start();
    }
}
