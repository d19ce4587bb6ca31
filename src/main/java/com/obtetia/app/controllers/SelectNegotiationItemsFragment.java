package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.controllers.SelectNegotiationItemsViewInterface;
import com.obtetia.app.contracts.views.SelectNegotiationItemsViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.SwapinsState;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the items for one side of the current proposal. The side is chosen by
 * comparing userId with the id of the signed-in user.
 */
public class SelectNegotiationItemsFragment extends TrackedSupportFragment 
	implements SelectNegotiationItemsViewListener, ScreenFeaturesDemander{

	/**
	 * Used for identifying the fragment
	 */
	public static String TAG = "SelectNegotiationItemsFragment";
		
    /**
     * Key used for identifying the items
     */
	private static final String ITEMS = "com.obtetia.app.controllers.SelectNegotiationItemsFragment.items";
	
    /**
     * Key used for identifying the selected items
     */
	private static final String SELECTED_ITEMS = "com.obtetia.app.controllers.SelectNegotiationItemsFragment.selectedItems";
	
    /**
     * Key used for identifying the user id
     */
	private static final String USERID = "com.obtetia.app.controllers.SelectNegotiationItemsFragment.userId";
	
	/**
	 * The items that can be selected
	 */
	private List<Item> items;
	
	/**
	 * The selected items
	 */
	private List<Item> selectedItems;
	
	/**
	 * The id of the user the selectable items belong to;
	 * when set, that user's items are loaded
	 */
	private Long userId;
	
	/**
	 * The user interface view
	 */
	private SelectNegotiationItemsViewInterface view;
	
	/**
	 * Creates a new instance of this class
	 * @param items the items to display
	 * @param selectedItems the selected items
	 * @param userId id of the user the selectable items belong to
	 */
	public static SelectNegotiationItemsFragment newInstance(ArrayList<Item> items, ArrayList<Item> selectedItems,
															 Long userId) {

	    //create the fragment
		SelectNegotiationItemsFragment f = new SelectNegotiationItemsFragment();
		
		//create Bundle for setting arguments
		Bundle args = new Bundle();

		//add items if specified
		if(items!=null)
			args.putSerializable(SelectNegotiationItemsFragment.ITEMS, items);
		
		//add selected items 
		if(selectedItems!=null)
			args.putSerializable(SelectNegotiationItemsFragment.SELECTED_ITEMS, selectedItems);
		
		//add user id 
		if(userId!=null)
			args.putLong(SelectNegotiationItemsFragment.USERID, userId);
		
		//set the arguments to the bundle
		f.setArguments(args);
		
		//return the fragment object
	    return f;
	}

	/**
	 * Attaches the fragment to the activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Items and selected items that were not passed to newInstance stay null. The casts rely
		// on newInstance storing ArrayList instances.
		super.onCreate(savedInstanceState);
		
		//get the arguments
		if(getArguments() != null)
		{
			//get the items
			this.items =  (ArrayList<Item>)getArguments().getSerializable
					(SelectNegotiationItemsFragment.ITEMS);
			
			//get the selected items
			this.selectedItems =  (ArrayList<Item>)getArguments().getSerializable
					(SelectNegotiationItemsFragment.SELECTED_ITEMS);
			
			//get the user id
			this.userId = getArguments().getLong(SelectNegotiationItemsFragment.USERID);
		}
	}
	
	/**
	 * Creates elements of the fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root of the inflated layout must implement SelectNegotiationItemsViewInterface, or
		// the cast below fails.
		Log.d("Lifecycle", "SelectNegotiationItems: onCreateView");
		
		//save the view
        this.view = (SelectNegotiationItemsViewInterface)inflater.inflate(
        		R.layout.selectnegotiationitems_fragment, container, false);
        
        //set listener
        this.view.setListener(this);

		//return the view
		return (View)view;
	}
	
	/**
	 * Completes the view
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The items from the arguments are shown first. When a user id is present, they are
		// replaced by that user's items once the request succeeds.
		super.onViewCreated(view, savedInstanceState);
		
		//pass the available items
		this.view.setItems(this.items);
		
		//pass the selected items
		this.view.setSelectedItems(this.selectedItems);
		
		//if we have a specific user
		if(this.userId!=null)
		{
			//get the items
			getUserItems();
		}
	}

	/**
	 * Called when the selection of items for negotiation is finished
	 */
	@Override
	public void onSelectItemsFinished(List<Item> items) {
		
		//if the user is the current user
		if(userId.longValue() == ObtetiaApplication.getInstance().
				getUserData().getUser().getUserId())
		{
			//save the user items
			Proposal currentProposal = ObtetiaApplication.getInstance().
					getApplicationData().getSwapinsState().getCurrentProposal();
			// The signed-in user's own side is replaced by the selection. orderUpdate tells the
			// swap state that the proposal changed. userId is unboxed above, so it must be set.
			currentProposal.setUserItems(items);
			
			//tell the state that this proposal has been changed
			ObtetiaApplication.getInstance().
					getApplicationData().getSwapinsState().orderUpdate
					(SwapinsState.UpdateType.CHANGED_PROPOSAL);	
		}
		else
		{
			//save the other party items
			Proposal currentProposal = ObtetiaApplication.getInstance().
					getApplicationData().getSwapinsState().getCurrentProposal();
			// Any id other than the signed-in user's is treated as the other party, and their side
			// is replaced.
			currentProposal.setOtherPartyItems(items);
			
			//tell the state that this proposal has been changed
			ObtetiaApplication.getInstance().
					getApplicationData().getSwapinsState().orderUpdate
					(SwapinsState.UpdateType.CHANGED_PROPOSAL);	
		}
		
		//go back
		getActivity().onBackPressed();

	}
	
	/**
	 * Used for getting other user items for selection
	 */
	private void getUserItems()
	{
		//tell the view that we are loading items
		view.setLoadingItems(true);
		
		//create a DAO
		UserDAO userDAO = new UserDAO(getActivity());
		
    	//issue the request
		userDAO.getItems
				(this.userId, 
			    new Response.Listener<List<Item>>() {
			    	
			        // The selection is passed again after the new item list, so it applies to the
			        // loaded items.
			        @Override
			        public void onResponse(List<Item> response) {
			        	
						//pass the loaded items
						view.setItems(response);
						
						//pass the selected items
						view.setSelectedItems(selectedItems);
						
						//tell the view that loading has finished
						view.setLoadingItems(false);	
			        }
			    }, 
			    new Response.ErrorListener() {
			    	
		            // On failure the items shown before stay in place. Only the loading state is
		            // cleared, and nothing is reported to the user.
		            @Override
			        public void onErrorResponse(VolleyError error) {

			    		//tell the view that loading has finished
						view.setLoadingItems(false);
			        }
			    });			
	}
	
	/**
	 * Gets the demanded screen features
	 * @return the demanded screen features
	 */
	@Override
	public ScreenFeaturesSettings getDemandedScreenFeatures()
	{
		return new ScreenFeaturesSettings(false, true, false, false);
	}	
}
