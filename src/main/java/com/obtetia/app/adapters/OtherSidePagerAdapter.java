/*
 * Feeds a ViewPager with OpportunitySideFragment pages built around a center position: the center
 * page shows the current opportunity and every other page shows the next one. After a swipe,
 * respondToPageChange promotes the next opportunity to current, marks the two neighbour fragments
 * to survive, and triggers a refresh. During that refresh getItemPosition decides for each
 * fragment whether to keep it or rebuild it. A static flag shared by all instances gates
 * restoreState, and initialize clears it, so saved pages are restored only after
 * letStateToBeRestored is called.
 */
package com.obtetia.app.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtetia.app.controllers.OpportunitySideFragment;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.OpportunityOtherSideFragmentFactory;

public class OtherSidePagerAdapter extends FragmentStatePagerAdapter {

	private Opportunity currentOpportunity;
	private Opportunity nextOpportunity;
	private int viewPagerCenterPosition;
	private OpportunitySideContent currentCenterFragmentContent;
	private OpportunitySideFragment leftOpportunityFragment;
	private OpportunitySideFragment rightOpportunityFragment;
	private boolean absoluteNotifyDataSetChanged;
	private static boolean stateCanBeRestored = false;
	
	public OtherSidePagerAdapter(FragmentManager fm) {
		super(fm);
		
	}

	public void initialize(Opportunity currentOpportunity, Opportunity nextOpportunity) {
		// Blocks restoring a saved state until it is explicitly allowed again.
		stateCanBeRestored = false;
		
		this.currentOpportunity = currentOpportunity;
		this.nextOpportunity = nextOpportunity;
		viewPagerCenterPosition = 0;
		currentCenterFragmentContent = currentOpportunity.getOtherSideContent();
		absoluteNotifyDataSetChanged = false;
	}


	@Override
	public Fragment getItem(int viewPagerPosition) {
		
		OpportunitySideFragment toReturn;
		if (viewPagerPosition == viewPagerCenterPosition)
		{
			toReturn = OpportunityOtherSideFragmentFactory.create(currentOpportunity);
		}
		else
		{
			toReturn = OpportunityOtherSideFragmentFactory.create(nextOpportunity);
		}
		
		// Remember the direct neighbours of the center as rightOpportunityFragment or leftOpportunityFragment.
		if (Math.abs(viewPagerCenterPosition - viewPagerPosition) == 1)
		{
			if (viewPagerPosition > viewPagerCenterPosition)
				rightOpportunityFragment = toReturn;
			else
				if (viewPagerPosition < viewPagerCenterPosition)
					leftOpportunityFragment = toReturn;
		}
		
		return toReturn;
	}

	public void respondToPageChange(int viewPagerPosition, Opportunity nextOpportunity) {
		
		viewPagerCenterPosition = viewPagerPosition;
		currentOpportunity = this.nextOpportunity;
		this.nextOpportunity = nextOpportunity;
		
		currentCenterFragmentContent = currentOpportunity.getOtherSideContent();
		
		// The neighbours are flagged before the refresh so getItemPosition keeps them; they were
		// built from the opportunity that has just become current.
		if (leftOpportunityFragment != null) leftOpportunityFragment.saveFromUpdate();
		if (rightOpportunityFragment != null) rightOpportunityFragment.saveFromUpdate();
		
		 
		notifyDataSetChanged();
	}
	
	public void absoluteNotifyDataSetChanged()
	{
		// notifyDataSetChanged makes the pager call getItemPosition synchronously, so the flag is
		// true only during that pass and forces every fragment to be rebuilt.
		absoluteNotifyDataSetChanged = true;
		notifyDataSetChanged();
		absoluteNotifyDataSetChanged = false;
	}
	
	@Override
	public int getItemPosition(Object fragment)
	{
		int itemPosition = POSITION_NONE;
		OpportunitySideFragment castedFragment = (OpportunitySideFragment) fragment;
		
		// Example: after a swipe from 0 to 1, the fragment at 1 was the flagged right neighbour
		// and holds the new center content, so it stays; the old center at 0 holds different
		// content and is rebuilt as POSITION_NONE.
		if ( absoluteNotifyDataSetChanged || !castedFragment.getContent().equals(currentCenterFragmentContent) || !castedFragment.shouldSaveFromUpdate())
		{
			itemPosition = POSITION_NONE;
			
		}
		else
		{
			// Fragments other than the left and right neighbours are kept only for this one update.
			if (castedFragment != leftOpportunityFragment
					&& castedFragment != rightOpportunityFragment)
			{
				castedFragment.dontSaveFromUpdate(); 
			}
			itemPosition = POSITION_UNCHANGED;
		}
		
		return itemPosition;
		
	}
	
	@Override
	public int getCount() {
		return 8192;
	}


	public void setViewPagerCenterPosition(int position) {
		this.viewPagerCenterPosition = position;
		
	}
	
	public static void dontLetStateToBeRestored()
	{
		stateCanBeRestored = false;
	}
	
	public static void letStateToBeRestored()
	{
		stateCanBeRestored = true;
	}
	
	@Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
		if (stateCanBeRestored) {
			super.restoreState(state, loader);
		}
	}
}
