/*
 * Drives a pager that shows one proposal per page, where moving to the next page counts as
 * refusing the current proposal. startDisplaying sets everything up once: it locks swiping, builds
 * the adapter from copies of the proposals and installs a page listener. During a scroll that
 * listener fades the option controls and plays refusal feedback. When a page is selected it
 * reports the refused and the newly shown proposals, and once the pager settles it restores the
 * buttons. The selected option is shared state: callers set it, the scroll handler reads it and
 * the settle handler clears it.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.adapters.SwapinsPagerAdapter;
import com.obtetia.app.contracts.views.SwapinsViewListener;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.UnidirectionalViewPager;

import java.util.ArrayList;
import java.util.List;

public class SwapinsDisplayManager
{
    /**
     * The option picked on the current page; it decides which controls fade while that page
     * scrolls away, and a null option has its own fade set.
     */
    public enum SwapinOption
    {
        NO_DEAL,
        NEGOTIATE,
        ITS_A_DEAL,
        SENT_PROPOSAL
    }

    private float SHOW_NEXT_PAGE_AMOUNT = 0.12F;

    private UnidirectionalViewPager swapinsViewPager;

    private ViewHolder swapinsViewHolder;

    private SwapinsView swapinsView;

    private SwapinsViewListener swapinsViewListener;

    private SwapinOption selectedOption;

    public SwapinsDisplayManager(UnidirectionalViewPager swapinsViewPager, ViewHolder swapinsViewHolder, SwapinsView swapinsView)
    {
        this.swapinsViewPager = swapinsViewPager;
        this.swapinsViewHolder = swapinsViewHolder;
        this.swapinsView = swapinsView;
    }

    public void setSelectedOption(SwapinOption selectedOption)
    {
        this.selectedOption = selectedOption;
    }

    /**
     * Must be called before refresh, because it installs the adapter that refresh notifies;
     * calling it again replaces both the adapter and the page listener.
     */
    public void startDisplaying(final Activity activity, List<Proposal> swapins, SwapinsViewListener listener)
    {
        swapinsViewPager.setPageTransformer(false, new SwapinsPageTransformer());

        // Swiping starts locked, and the settle handler locks it again after each new page; no
        // code in this class turns it back on.
        swapinsViewPager.setDirectionLeft(true);
        swapinsViewPager.setSwippable(false);

        this.swapinsViewListener = listener;

        final View noDealButtonView = swapinsViewHolder.get(R.id.noDealButton_imageView_swapins);
        final View negotiateButtonView = swapinsViewHolder.get(R.id.negotiateButton_imageView_swapins);
        final View itsADealButtonView = swapinsViewHolder.get(R.id.itsADealButton_imageView_swapins);
        final View sendProposalButtonView = swapinsViewHolder.get(R.id.sendProposalButton_imageView_swapins);
        final View noDealButtonLearnLabel = swapinsViewHolder.get(R.id.noDealButtonLearnLabel_textView_swapins);
        final View negotiateButtonLearnLabel = swapinsViewHolder.get(R.id.negotiateButtonLearnLabel_textView_swapins);
        final View itsADealButtonLearnLabel = swapinsViewHolder.get(R.id.itsADealButtonLearnLabel_textView_swapins);
        final View sendProposalButtonLearnLabel = swapinsViewHolder.get(R.id.sendProposalButtonLearnLabel_textView_swapins);
        final View noDealFeedbackView = swapinsViewHolder.get(R.id.noDealFeedback_imageView_swapins);
        final View pickOtherSideButtonContainer = swapinsViewHolder.get(R.id.pickItemsOtherSideContainer_linearLayout_swapins);
        final View pickUserSideButtonContainer = swapinsViewHolder.get(R.id.pickItemsUserSideContainer_linearLayout_swapins);

        // The adapter gets a new list of each proposal's clone() result, so later additions or
        // removals in the caller's list don't reach the pager.
        List<Proposal> swapinsCopy = new ArrayList<Proposal>();

        for(Proposal s : swapins)
        {
            swapinsCopy.add(s.clone());
        }

        final SwapinsPagerAdapter swapinsPagerAdapter = new SwapinsPagerAdapter(listener.getChildFragmentManager(), swapinsCopy);

        swapinsViewPager.setAdapter(swapinsPagerAdapter);

        swapinsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            // Scroll offsets between zero and this value drive the fades; once the offset passes
            // it, the page counts as leaving and the refusal feedback runs.
            float FLINGS_TO_NEXT_PAGE_THRESHOLD = 0.61F;

            // The feedback flag limits the refusal feedback to once per page, and the two
            // positions start equal at -1 so an idle event before any selection changes nothing.
            boolean alreadyPlayedRefuseSwapinFeedback = false;
            float lastPagePositionSelected = -1;
            float lastPagePositionPrepared = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // The fade fraction scales the offset to the threshold: an offset of 0.305 gives
                // 0.305 / 0.61 = 0.5, so the affected controls sit at alpha 0.5; an offset of
                // exactly 0 or 0.61 matches neither branch.
                if(positionOffset < FLINGS_TO_NEXT_PAGE_THRESHOLD && positionOffset > 0)
                {
                    float percentageAnimationsCompleted = positionOffset / FLINGS_TO_NEXT_PAGE_THRESHOLD;

                    //
                    // Fades out the option buttons that belong to the selected option while
                    // scrolling towards the next page.
                    //

                    if(selectedOption == SwapinOption.ITS_A_DEAL || selectedOption == SwapinOption.SENT_PROPOSAL || selectedOption == SwapinOption.NEGOTIATE ||
                            selectedOption == null)
                    {
                        itsADealButtonView.setAlpha(1.0F - percentageAnimationsCompleted);
                        itsADealButtonLearnLabel.setAlpha(1.0F - percentageAnimationsCompleted);
                        sendProposalButtonView.setAlpha(1.0F - percentageAnimationsCompleted);
                        sendProposalButtonLearnLabel.setAlpha(1.0F - percentageAnimationsCompleted);
                    }

                    if(selectedOption == SwapinOption.NO_DEAL)
                    {
                        noDealButtonView.setAlpha(1.0F - percentageAnimationsCompleted);
                        noDealButtonLearnLabel.setAlpha(1.0F - percentageAnimationsCompleted);
                    }

                    if(selectedOption == null)
                    {
                        negotiateButtonView.setAlpha(1.0F - percentageAnimationsCompleted);
                        negotiateButtonLearnLabel.setAlpha(1.0F - percentageAnimationsCompleted);
                    }

                    if(selectedOption == SwapinOption.NEGOTIATE)
                    {
                        pickOtherSideButtonContainer.setAlpha(1.0F - percentageAnimationsCompleted);
                        pickUserSideButtonContainer.setAlpha(1.0F - percentageAnimationsCompleted);
                    }

                }

                else if(positionOffset > FLINGS_TO_NEXT_PAGE_THRESHOLD && !alreadyPlayedRefuseSwapinFeedback)
                {
                    alreadyPlayedRefuseSwapinFeedback = true;

                    // The ripple plays only with no option or the negotiate option selected, but
                    // the buttons are sent back in every case.
                    if(selectedOption == null || selectedOption == SwapinOption.NEGOTIATE)
                        Misc.playRippleButtonFeedback(noDealFeedbackView, activity);
                    swapinsView.makeOptionButtonsDisappearAndReturnToPosition();
                    Log.d("SwapinsDisplay", "onPageScrolled");
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only pages after the first one count as a refused swapin
                if(position == 0)
                {
                    return;
                }

                lastPagePositionSelected = position;

                // Read from the app-wide swapins state only for the log line, and it must be
                // non-null here because its item lists are read directly.
                Proposal currentSwapin = ObtetiaApplication.getInstance().getApplicationData().getSwapinsState().getCurrentProposal();
                Log.d("Before onRefuseSwapin()", currentSwapin.getOtherPartyItems().size() + " " + currentSwapin.getUserItems().size());

                // The refusal is reported before setCurrentSwapin, so while onRefuseSwapin runs
                // the listener has not yet been given the new page's proposal.
                swapinsViewListener.onRefuseSwapin();
               Log.d("SwapinsDisplay", "onPageSelected");
                // The adapter may return null for this page, which the branch below handles by
                // hiding the buttons.
                Proposal selectedSwapin = ((SwapinsPagerAdapter)swapinsViewPager.getAdapter()).getProposalAt(position);

                swapinsViewListener.setCurrentSwapin(selectedSwapin);

                if(selectedSwapin != null)
                {
                    Log.d("Current Swapin:", selectedSwapin.getOtherPartyItems().size() + " " + selectedSwapin.getUserItems().size());
                }

                if(selectedSwapin == null)
                {
                    //
                    // No swapin on this page, so the option buttons are hidden
                    // and can't be clicked.
                    //
                    swapinsView.hideAndSetUnclickableAllButtons();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // A settle counts as new only when the last selected position differs from the
                    // last prepared one: after page 2 is selected, the first idle event prepares
                    // it and later idle events on page 2 are ignored.
                    boolean setToNewPage = (lastPagePositionPrepared != lastPagePositionSelected);

                    if(setToNewPage)
                    {
                        swapinsViewPager.setSwippable(false);

                        selectedOption = null;
                        alreadyPlayedRefuseSwapinFeedback = false;

                        lastPagePositionPrepared = lastPagePositionSelected;

                        // The final page keeps its buttons away: with 4 pages, positions 0 to 2
                        // bring the buttons back and position 3 sends them off.
                        if(lastPagePositionSelected < swapinsPagerAdapter.getCount() - 1)
                        {
                            swapinsView.makeOptionButtonsReappear();
                        }
                        else
                        {
                            swapinsView.makeOptionButtonsDisappearAndReturnToPosition();
                        }
                    }
                }
            }
        });

        // onPageSelected ignores position 0, so the first proposal is handed to the listener
        // directly below instead of through the page listener.
        swapinsViewPager.setCurrentItem(0, false);

        Proposal selectedSwapin = swapinsPagerAdapter.getProposalAt(0);

        swapinsViewListener.setCurrentSwapin(selectedSwapin);

        if(selectedSwapin != null)
        {
            Log.d("Current Swapin:", selectedSwapin.getOtherPartyItems().size() + " " + selectedSwapin.getUserItems().size());
        }
    }

    public void refresh()
    {
        // Requires startDisplaying to have run, since the adapter is only set there.
        swapinsViewPager.getAdapter().notifyDataSetChanged();
    }
}
