/*
 * Screen for picking items from a two-column grid and handing the picked set back to a listener.
 * After inflation it hides the host activity's flow bar, caches three child views, installs its
 * toolbar as the activity's action bar, wires the done button and creates the adapter. The adapter
 * must exist before setItems or setSelectedItems runs, since both delegate to it. A loading flag
 * shows or hides the activity-wide progress container.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.adapters.SelectNegotiationItemsAdapter;
import com.obtetia.app.contracts.controllers.SelectNegotiationItemsViewInterface;
import com.obtetia.app.contracts.views.SelectNegotiationItemsViewListener;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.utils.GridDividerItemDecoration;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectNegotiationItemsView extends BarsPaddedFrameLayout implements SelectNegotiationItemsViewInterface {

    /**
     * Each instance of this view has its own holder.
     */
    private ViewHolder viewHolder = new ViewHolder();
    private SelectNegotiationItemsViewListener listener;
    private SelectNegotiationItemsAdapter adapter;
    /**
     * Read only when deciding whether the shared progress container is shown.
     */
    private boolean loadingItems = false;

    public SelectNegotiationItemsView(Context context) {
        super(context);
    }

    public SelectNegotiationItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectNegotiationItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Intentionally empty: the grid content changes only through setItems and setSelectedItems.
     */
    @Override
    public void update() {

    }

    @Override
    public void setListener(SelectNegotiationItemsViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItems(List<Item> items) {
        adapter.setItems(items);
    }

    /**
     * Applies an initial selection and sets the toolbar title from a format string that takes the
     * number selected; for 3 selected items the string receives 3.
     */
    public void setSelectedItems(List<Item> selectedItems) {
        adapter.setSelectedItems(selectedItems);
        TextView toolBarTextView = (TextView) viewHolder.get(R.id.toolbarTitle_textView_selectNegotiationItems);
        this.adapter.setToolbarTextView(toolBarTextView);
        toolBarTextView.setText(getContext().getString(R.string.toolbarTitle_text_selectNegotiationItems,
                selectedItems.size()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the context is not a ObtetiaActivity, so the casts below would
        // fail.
        if (!isInEditMode()) {
            ((ObtetiaActivity)getContext()).hideFlowBar();
            // Order matters: the holder must be filled before setupActionBar and setButtonsActions
            // read the toolbar and done button from it.
            populateViewHolder();
            setupActionBar();
            setButtonsActions();
            setAdapter();
        }
    }

    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.done_frameLayout_selectNegotiationItems);
        viewHolder.putViewFromParent(this, R.id.toolbar_selectNegotiationItems);
        viewHolder.putViewFromParent(this, R.id.toolbarTitle_textView_selectNegotiationItems);
    }

    private void setupActionBar() {
        ObtetiaActivity activity = ((ObtetiaActivity) getContext());
        Toolbar toolbar = (Toolbar) viewHolder.get(R.id.toolbar_selectNegotiationItems);
        activity.setSupportActionBar(toolbar);
        activity.setToolbarBasicElements(toolbar);
    }

    private void setButtonsActions() {
        viewHolder.get(R.id.done_frameLayout_selectNegotiationItems).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection at tap time, so the listener gets whatever the adapter holds
                // then. The listener must already be set by setListener.
                listener.onSelectItemsFinished(adapter.getSelectedItems());
            }
        });
    }

    private void setAdapter() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.itemsList_recyclerView_selectNegotiationItemsView);
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts with an empty list; the real items arrive later through setItems.
        adapter = new SelectNegotiationItemsAdapter(new ArrayList<Item>(), (ObtetiaActivity) getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridDividerItemDecoration(getContext()));
    }

    @Override
    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        showOrHideLoadingItemsProgressDialog();
    }

    private void showOrHideLoadingItemsProgressDialog() {
        Activity activity = (Activity)getContext();
        if (activity != null) {
            // The container is looked up in the activity's layout, not this view, because it is
            // shared screen-wide.
            FrameLayout progressBarContainer =
                    (FrameLayout) activity.findViewById(R.id.progressBarContainer_frameLayout_obtetia);

            if (loadingItems) {
                progressBarContainer.setVisibility(VISIBLE);
            } else {
                progressBarContainer.setVisibility(GONE);
            }
        }
    }
}
