/*
 * A screen fragment showing one past swap, held as an ActivityEntry, that lets the user share it
 * or rate the other party. newInstance serializes the entry into the arguments, onCreate reads it
 * back, and onCreateView fills the view from it. A rating goes to UserDAO.rateNegotiation, and a
 * successful reply updates the view and the local user's negotiation and orders a NEGOTIATIONS
 * refresh of the activity entries. A confirmed removal gathers the ids of the user's own items in
 * the proposal.
 */
package com.obtetia.app.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.controllers.SwapDetailsViewInterface;
import com.obtetia.app.contracts.views.AskToRemoveItemsAfterRateDialogFragmentListener;
import com.obtetia.app.contracts.views.SwapDetailsViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwapDetailsFragment extends TrackedSupportFragment implements SwapDetailsViewListener, ScreenFeaturesDemander, AskToRemoveItemsAfterRateDialogFragmentListener {
	
	private static final String TAG = "SwapDetailsFragment";
	
	//for fragment static newInstance method
	private static final String ARG_ACTIVITYENTRY="activityEntry";
	
	//view variables
	private SwapDetailsViewInterface view;
	/**
	 * This comes from the arguments, and onCreateView uses it without a null check, so the
	 * fragment must be built through newInstance.
	 */
	private ActivityEntry activityEntry;
	
	public static SwapDetailsFragment newInstance(ActivityEntry activityEntry)
	{
		SwapDetailsFragment f = new SwapDetailsFragment();
		
		Bundle args = new Bundle();
		
		// putSerializable requires ActivityEntry to be Serializable, and the entry is read back
		// through getSerializable in onCreate.
		args.putSerializable(ARG_ACTIVITYENTRY, activityEntry);
		
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
			activityEntry = (ActivityEntry)getArguments().getSerializable(ARG_ACTIVITYENTRY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//initialize view
		view = (SwapDetailsViewInterface)inflater.inflate(R.layout.swapdetails_fragment, container, false);
		// Registering this fragment routes the view's share and rate actions to onShare and
		// onRate.
		view.setListener(this);
		
		view.setExhibitedSwap(activityEntry.getProposal());
		view.setUpShot(activityEntry.getUpShot());
		view.setOtherPartyLocation(activityEntry.getOtherParty().getLocation());
		view.setOtherPartyReputationValues(activityEntry.getOtherParty().getReputation(), activityEntry.getOtherParty().getReputationConfidence());
		view.setUserRateToOtherParty(activityEntry.getUserRateToOtherParty());
		// update() runs after every setter so the view renders all the values together.
		view.update();
		
		return (View)view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
	}	
	
	@Override
	public void onResume() {
		
	    super.onResume();
	}
	
	@Override
	public void onPause() {              
	
		super.onPause();
	}

	@Override
	public ScreenFeaturesSettings getDemandedScreenFeatures() {
		
		// Unlike the sign-up screens, this screen asks for the first two features.
		return new ScreenFeaturesSettings(true, true, false, false);
	}
	
	@Override
	public void onShare() 
	{
		// The analytics event is recorded before the share content is built.
		EventTracker.track(EventTracker.Category.SHARE, "Share swap", "From swap details");
		
		// The view is passed twice: once as the root View and once through its share container
		// layout.
		Misc.shareSwap((ObtetiaActivity)getActivity(), getResources(), activityEntry, (View)view, view.getShareContainerLayout());
	}

	/**
	 * rate is final so the anonymous response listener can read it when the reply arrives.
	 */
	@Override
	public void onRate(final ReputationType rate) {
		
		//rates the swap
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		// The rating is sent under the logged-in user's id from the application's user data.
		long userId = obtetiaApplication.getUserData().getUser().getUserId();
		
		UserDAO userDAO = new UserDAO(getActivity());
		userDAO.rateNegotiation(userId, activityEntry.getProposal().getNegotiationId(),
				rate, 
		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					
					// The reply carries a boolean under the key "response"; when the key is
					// missing, a JSONException is thrown and caught, and no toast is shown.
					boolean successful = response.getBoolean("response");
					
					if (successful) {
						
						// The view shows the new rating only after the server confirms it.
						view.setUserRateToOtherParty(rate);
						view.update();

						//stores the rating on the local user's negotiation
						User user = ObtetiaApplication.getInstance().getUserData().getUser();
						user.rateNegotiation(activityEntry.getProposal().getNegotiationId(), rate);
						
						//sets that there is the need to update the activity entries using the updated negotiations
						ObtetiaApplication.getInstance().getUserData().getUser().orderUpdate(User.UpdateType.NEGOTIATIONS);

						// getActivity is checked because the reply can arrive after the fragment
						// has left its activity, and getString needs an attached fragment.
						if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.rateSwapSent_toaster_text_myActivity), Toast.LENGTH_LONG).show();
					}
					else if (getActivity() != null) {
						
						Toast.makeText(getActivity(), getString(R.string.rateSwapNotSent_toaster_text_myActivity), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}
			}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// As in the success path, the toast is shown only while an activity is attached.
				if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
			}
		});
		
		if (rate != ReputationType.NEUTRAL)
		{
		}
	}
	
	private void askToRemoveItemsAfterRate(ActivityEntry activityEntry)
	{
		// The dialog gets this fragment as its listener, so a confirmation arrives in
		// onConfirmsRemoval.
		AskToRemoveItemsAfterRateDialogFragment askToRemoveItemsAfterRateDialogFragment = AskToRemoveItemsAfterRateDialogFragment.newInstance(activityEntry);
		
		askToRemoveItemsAfterRateDialogFragment.setListener(this);
		
		askToRemoveItemsAfterRateDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), RateSwapDialogFragment.TAG);
	}
	
	@Override
	public void onConfirmsRemoval(ActivityEntry activityEntry)
	{
		List<Long> itemsIds = new ArrayList<Long>();
		
		// Only the user's own items in the proposal are collected, in proposal order; a proposal
		// with no user items gives an empty list.
		for (Item item : activityEntry.getProposal().getUserItems())
		{
			itemsIds.add(item.getItemId());
		}

		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		long userId = obtetiaApplication.getUserData().getUser().getUserId();
		
		UserDAO userDAO = new UserDAO(getActivity());
	}
}
