/*
 * Shows the user's activity entries as a pull-to-refresh list and passes user actions on them to a
 * MyActivityViewListener. After inflation it caches child views, installs the toolbar on the
 * hosting ObtetiaActivity, wires a MyActivityAdapter and hooks the new-swap-ins banner. Row clicks
 * are dispatched by the id of the tapped view. A controller drives it through setListener,
 * setLoadingEntries, setEntries and setHasSwapins, then calls update to apply those values to the
 * list, the empty placeholder, the banner and the refresh spinner. Rate and contact clicks open
 * dialog fragments with this view as their listener, and ratings are forwarded on to the listener.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obtetia.app.R;
import com.obtetia.app.adapters.MyActivityAdapter;
import com.obtetia.app.contracts.controllers.MyActivityViewInterface;
import com.obtetia.app.contracts.views.ContactDialogFragmentListener;
import com.obtetia.app.contracts.views.MyActivityViewListener;
import com.obtetia.app.contracts.views.RateSwapDialogFragmentListener;
import com.obtetia.app.controllers.ContactDialogFragment;
import com.obtetia.app.controllers.RateSwapDialogFragment;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.utils.LinearDividerItemDecoration;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyActivityView extends BarsPaddedFrameLayout implements MyActivityViewInterface,
        ContactDialogFragmentListener, RateSwapDialogFragmentListener {

    /**
     * Each MyActivityView keeps its own view cache.
     */
    private ViewHolder viewHolder = new ViewHolder();
    /**
     * Null until setListener is called; the click and rating paths check for null before
     * forwarding.
     */
    private MyActivityViewListener listener;
    /**
     * Created in setAdapter during onFinishInflate, so it stays null in edit mode or before
     * inflation finishes; refresh guards against that case.
     */
    private MyActivityAdapter adapter;
    /**
     * Last value given to setLoadingEntries; it sets the spinner state, and while it is true
     * update leaves list and placeholder visibility untouched.
     */
    private boolean loadingEntries = false;
    /**
     * Only stored here; it reaches the screen when update next runs and makes the swap-ins banner
     * VISIBLE or GONE.
     */
    private boolean hasSwapins = false;

    /**
     * Assigned in setAdapter and null before that, which is why showOrHideProgressDialog checks
     * it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public MyActivityView(Context context) {
        super(context);
    }

    public MyActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, where the context is not a ObtetiaActivity and the casts
        // below would fail.
        if (!this.isInEditMode()) {
            // populateViewHolder must run first, because setupActionBar, setButtons and update
            // fetch views from the cache it fills.
            this.populateViewHolder();
            this.setupActionBar();
            this.setAdapter();
            this.setButtons();
        }
    }

    /**
     * Stores the child views that the other methods later fetch through viewHolder.get using these
     * same ids.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.entriesList_recyclerView_myActivity);
        viewHolder.putViewFromParent(this, R.id.newSwapins_layout_activity);
        viewHolder.putViewFromParent(this, R.id.toolbar_activity);
        viewHolder.putViewFromParent(this, R.id.noActivity_frameLayout_activity);
        viewHolder.putViewFromParent(this, R.id.entriesList_SwipeRefreshLayout_myActivity);
    }

    private void setupActionBar() {
        // The hosting context must be a ObtetiaActivity, otherwise this cast throws
        // ClassCastException.
        ObtetiaActivity obtetiaActivity = (ObtetiaActivity) getContext();
        Toolbar toolbar = (Toolbar) viewHolder.get(R.id.toolbar_activity);
        // Registers the toolbar as the activity's support action bar, then hands the same toolbar
        // to setToolbarBasicElements.
        obtetiaActivity.setSupportActionBar(toolbar);
        obtetiaActivity.setToolbarBasicElements(toolbar);
    }

    private void setButtons() {
        View swapinsFrame = viewHolder.get(R.id.newSwapins_layout_activity);
        // Tapping the new-swap-ins banner reaches onSwapinsClicked only when a listener has been
        // set.
        swapinsFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyActivityView.this.listener != null) {
                    MyActivityView.this.listener.onSwapinsClicked();
                }
            }
        });
    }

    private void setAdapter() {

        // setup recyclerview
        RecyclerView recyclerView = (RecyclerView)viewHolder.get(R.id.entriesList_recyclerView_myActivity);
        // Tells RecyclerView that content changes don't alter its own size, so item changes don't
        // force it to re-measure itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearDividerItemDecoration(getContext(), null));
        // The adapter starts with an empty list; entries arrive later through setEntries.
        this.adapter = new MyActivityAdapter(getContext(), new ArrayList<ActivityEntry>());
        // A single listener serves the whole row: the adapter passes the tapped view, and
        // handleClickOnActivityEntryView chooses the action from its id.
        this.adapter.setOnClickListener(new MyActivityAdapter.ActivityEntryOnClickListener() {
            @Override
            public void onClick(View view, ActivityEntry activityEntry) {
                MyActivityView.this.handleClickOnActivityEntryView(view, activityEntry);
            }
        });
        recyclerView.setAdapter(this.adapter);

        // set swypeviewrefresh
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.entriesList_SwipeRefreshLayout_myActivity);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.myItemWait1_color, R.color.myItemWait2_color,
                R.color.myItemWait3_color, R.color.myItemWait4_color, R.color.myItemWait5_color);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on as soon as the user pulls; it goes off only when
                // setLoadingEntries or update runs with loadingEntries false.
                MyActivityView.this.swipeRefreshLayout.setRefreshing(true);
                MyActivityView.this.listener.onRefreshList();
            }
        });
    }

    /**
     * Chooses the action from the tapped view's id: share, rate, contact or the whole row. Any
     * other id is ignored. These ids match the ones MyActivityViewHolder looks up.
     */
    private void handleClickOnActivityEntryView(View view, ActivityEntry activityEntry) {
        if (view.getId() == R.id.shareButton_imageView_activity) {
            this.handleShareButton(activityEntry);
        } else if (view.getId() == R.id.rateButton_imageView_activity) {
            this.handleRateButton(activityEntry);
        } else if (view.getId() == R.id.contactButton_imageView_activity) {
            this.handleContactButton(activityEntry);
        } else if (view.getId() == R.id.activityEntryWhole_layout_activity) {
            this.handleActivityEntryClicked(activityEntry);
        }
    }

    private void handleShareButton(ActivityEntry activityEntry) {
        if (this.listener != null) {
            this.listener.onShareSwap(activityEntry);
        }
    }

    private void handleRateButton(ActivityEntry activityEntry) {
        // This view is registered as the dialog's listener; onRateSwap below is the callback that
        // passes a chosen rating on to the listener.
        RateSwapDialogFragment swapDialogFragment = RateSwapDialogFragment.newInstance(activityEntry);
        swapDialogFragment.setListener(this);

        // Requires the context to be an Activity; the dialog is shown through the framework
        // FragmentManager under RateSwapDialogFragment.TAG.
        FragmentTransaction ft = ((Activity) this.getContext()).getFragmentManager().beginTransaction();
        swapDialogFragment.show(ft, RateSwapDialogFragment.TAG);
    }

    private void handleContactButton(ActivityEntry activityEntry) {
        // Phone and email of the other party are passed unchanged to the contact dialog.
        String otherPartyPhone = activityEntry.getOtherParty().getPhoneNumber();
        String otherPartyEmail = activityEntry.getOtherParty().getEmail();

        // Counts the items beyond the first on each side: three user items give numItemsUser = 2,
        // and one item gives 0. Each list must hold at least one item, because get(0) is read in
        // every branch below.
        int numItemsUser = activityEntry.getProposal().getUserItems().size() - 1;
        int numItemOther = activityEntry.getProposal().getOtherPartyItems().size() - 1;

        // The subject joins each side's first item title around the forString_emailSubject_contact
        // text. When the extra count is above zero, " (%2B" + count + ")" is appended: first title
        // Bike with 2 extras gives "Bike (%2B2)", and 0 extras gives just "Bike".
        String requestedEmailSubject = this.getContext().getString(R.string.emailSubject_textView_contact,
                (numItemsUser > 0) ?
                        activityEntry.getProposal().getUserItems().get(0).getTitle() + " (%2B" + numItemsUser + ")" :
                        activityEntry.getProposal().getUserItems().get(0).getTitle(),
                this.getContext().getString(R.string.forString_emailSubject_contact),
                (numItemOther > 0) ?
                        activityEntry.getProposal().getOtherPartyItems().get(0).getTitle() + " (%2B" + numItemOther + ")" :
                        activityEntry.getProposal().getOtherPartyItems().get(0).getTitle());

        // The body spells the extras out instead: 2 extras give "Bike (and 2 more items)", 1 gives
        // "(and 1 more item)" without the plural s, and 0 gives only the title.
        final String requestedEmailBody = this.getContext().getString(R.string.emailBody_textView_contact,
                (numItemsUser > 0) ?
                        activityEntry.getProposal().getUserItems().get(0).getTitle() +
                                " (and " + numItemsUser + " more item" + (numItemsUser > 1 ? "s" : "") + ")":
                        activityEntry.getProposal().getUserItems().get(0).getTitle(),
                (numItemOther > 0) ?
                        activityEntry.getProposal().getOtherPartyItems().get(0).getTitle() +
                                " (and " + numItemOther + " more item" + (numItemOther > 1 ? "s" : "") + ")" :
                        activityEntry.getProposal().getOtherPartyItems().get(0).getTitle());

        // The contact details and the prepared subject and body go to the dialog, with this view
        // set as its listener.
        ContactDialogFragment contactDialogFragment = ContactDialogFragment.newInstance(otherPartyPhone, otherPartyEmail,
                requestedEmailSubject, requestedEmailBody);
        contactDialogFragment.setListener(this);

        FragmentTransaction ft = ((Activity) this.getContext()).getFragmentManager().beginTransaction();
        contactDialogFragment.show(ft, ContactDialogFragment.TAG);
    }

    private void handleActivityEntryClicked(ActivityEntry activityEntry) {
        if (this.listener != null) {
            this.listener.onEntryClicked(activityEntry);
        }
    }

    /**
     * Posting defers setRefreshing to the view's message queue. The runnable reads loadingEntries
     * when it runs, not when it was posted, so several quick calls end with the spinner matching
     * the latest value.
     */
    private void showOrHideProgressDialog() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(loadingEntries);
                }
            });
        }
    }

    @Override
    public void setListener(MyActivityViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoadingEntries(boolean loadingEntries) {
        this.loadingEntries = loadingEntries;
        // The spinner follows the new flag at once; list and placeholder visibility wait for
        // update.
        this.showOrHideProgressDialog();
    }

    @Override
    public void setEntries(List<ActivityEntry> activityEntries) {
        // Only hands the list to the adapter; update is what calls notifyDataSetChanged and
        // toggles the empty placeholder.
        this.adapter.setEntries(activityEntries);
    }

    @Override
    public void setHasSwapins(boolean hasSwapins) {
        this.hasSwapins = hasSwapins;
    }

    @Override
    public void update() {
        // While loading, the list and placeholder stay as they are; they change only on an update
        // made after loading has ended.
        if (!this.loadingEntries) {
            this.adapter.notifyDataSetChanged();
            // An empty adapter shows the no-activity placeholder and hides the refreshable list
            // with INVISIBLE, which keeps its layout space; a non-empty adapter gets the reverse.
            if (this.adapter.getItemCount() == 0) {
                viewHolder.get(R.id.noActivity_frameLayout_activity).setVisibility(View.VISIBLE);
                viewHolder.get(R.id.entriesList_SwipeRefreshLayout_myActivity).setVisibility(View.INVISIBLE);
            } else {
                viewHolder.get(R.id.noActivity_frameLayout_activity).setVisibility(View.INVISIBLE);
                viewHolder.get(R.id.entriesList_SwipeRefreshLayout_myActivity).setVisibility(View.VISIBLE);
            }
        }
        View view = viewHolder.get(R.id.newSwapins_layout_activity);
        // GONE, unlike INVISIBLE, frees the banner's space when there are no swap-ins; this runs
        // even while loading.
        view.setVisibility(this.hasSwapins ? View.VISIBLE : View.GONE);
        this.showOrHideProgressDialog();
    }

    @Override
    public void refresh() {
        // The adapter is null until onFinishInflate has run outside edit mode.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public FrameLayout getShareContainerLayout() {
        // The share container is looked up on each call rather than taken from the view cache.
        return (FrameLayout)this.findViewById(R.id.shareViewContainer_frameLayout_activity);
    }

    @Override
    public void onRateSwap(ActivityEntry activityEntry, ReputationType rate) {
        // The rating from the dialog is dropped if no listener has been set.
        if (this.listener != null) {
            this.listener.onRateSwap(activityEntry, rate);
        }
    }

}
