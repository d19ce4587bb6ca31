/*
 * Pages through a list of proposals with one ProposalFragment each, plus an extra last page
 * created with a null proposal, so three proposals give four pages.
 */
package com.obtetia.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtetia.app.controllers.ProposalFragment;
import com.obtetia.app.models.entities.Proposal;

import java.util.List;

public class SwapinsPagerAdapter extends FragmentStatePagerAdapter {

List<Proposal> swapins;
	
	public SwapinsPagerAdapter(FragmentManager fm, List<Proposal> swapins) {
		super(fm);
		this.swapins = swapins;
	}

	@Override
	public Fragment getItem(int viewPagerPosition) {
		
		return ( viewPagerPosition < swapins.size() ? ProposalFragment.create(swapins.get(viewPagerPosition)) : ProposalFragment.create(null) );

		}
	
	public Proposal getProposalAt(int position)
	{
		return ( position < swapins.size() ? swapins.get(position) : null);
	}

	@Override
	public int getCount() {
		return swapins.size() + 1;
	}
	
	@Override
	public int getItemPosition(Object fragment)
	{
		// Always reporting POSITION_NONE makes every page be rebuilt whenever notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}
}
