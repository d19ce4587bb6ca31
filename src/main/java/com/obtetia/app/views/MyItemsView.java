/*
 * Shows the user's items in a two-column grid with pull to refresh and an add button, passing add,
 * item and refresh actions to a MyItemsViewListener. After inflation it caches the toolbar, list
 * and placeholder, installs the toolbar on the hosting ObtetiaActivity and creates a
 * MyItemsAdapter that starts empty. The controller supplies items with setItems, which also stops
 * the spinner. It toggles the spinner with setLoadingItems and calls update to show or hide the
 * no-items placeholder based on the adapter's item count.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obtetia.app.R;
import com.obtetia.app.adapters.MyItemsAdapter;
import com.obtetia.app.contracts.controllers.MyItemsViewInterface;
import com.obtetia.app.contracts.views.MyItemsViewListener;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.utils.GridDividerItemDecoration;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyItemsView extends BarsPaddedFrameLayout implements MyItemsViewInterface {

    /**
     * View cache owned by this MyItemsView.
     */
    private ViewHolder viewHolder = new ViewHolder();
    /**
     * Must be set before the user can tap or pull, because the add, item-click and refresh
     * callbacks call it without a null check.
     */
    private MyItemsViewListener listener;
    private MyItemsAdapter adapter;
    /**
     * Last value passed to setLoadingItems; setItems turns the spinner off without changing this
     * flag.
     */
    private boolean loadingItems = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    public MyItemsView(Context context) {
        super(context);
    }

    public MyItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, where the context is not a ObtetiaActivity.
        if (!this.isInEditMode()) {
            // populateViewHolder runs first because setupActionBar and update fetch views from the
            // cache it fills.
            this.populateViewHolder();
            this.setupActionBar();
            this.setButtonsActions();
            this.setAdapter();
        }
    }

    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.toolbar_myItems);
        viewHolder.putViewFromParent(this, R.id.itemsList_recyclerView_myItems);
        viewHolder.putViewFromParent(this, R.id.noItems_frameLayout_myItems);
    }

    private void setupActionBar() {
        ObtetiaActivity obtetiaActivity = (ObtetiaActivity) getContext();
        Toolbar toolbar = (Toolbar) viewHolder.get(R.id.toolbar_myItems);
        obtetiaActivity.setSupportActionBar(toolbar);
        obtetiaActivity.setToolbarBasicElements(toolbar);
    }

    private void setButtonsActions() {
        FrameLayout setButtonFrameLayout = (FrameLayout)this.findViewById(R.id.addItem_frameLayout_myItems);
        setButtonFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyItemsView.this.listener.onAddItem();
            }
        });

    }

    private void setAdapter() {
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.itemsList_recyclerView_myItems);
        recyclerView.setHasFixedSize(true);
        // A span count of 2 places two items in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        this.adapter = new MyItemsAdapter(new ArrayList<Item>(), getContext());
        this.adapter.setClickListener(new MyItemsAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // The adapter position is mapped back to an Item with getValueAt. isLongClick is
                // not consulted, so long and short clicks both report the item.
                MyItemsView.this.listener.onItemClicked(adapter.getValueAt(position));
            }
        });
        recyclerView.setAdapter(this.adapter);
        // The divider decoration is added after the adapter, with the view's context as its only
        // argument.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(this.getContext()));
        this.swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.itemsList_SwipeRefreshLayout_myItems);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.myItemWait1_color, R.color.myItemWait2_color,
                R.color.myItemWait3_color, R.color.myItemWait4_color, R.color.myItemWait5_color);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner starts when the user pulls and stops when setItems or
                // setLoadingItems(false) arrives.
                MyItemsView.this.swipeRefreshLayout.setRefreshing(true);
                MyItemsView.this.listener.onRefreshList();
            }
        });
    }

    /**
     * Unlike MyActivityView, this sets the state at once without posting. Before setAdapter has
     * run, swipeRefreshLayout is null and only the flag is stored.
     */
    private void showOrHideProgressDialog() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(this.loadingItems);
        }
    }

    @Override
    public void update() {
        // Reads the adapter's count as it is now, so setItems should be called first. An empty
        // grid shows the no-items placeholder; otherwise the placeholder is made INVISIBLE.
        if (this.adapter.getItemCount() == 0) {
            ((FrameLayout)viewHolder.get(R.id.noItems_frameLayout_myItems)).setVisibility(VISIBLE);
        } else {
            ((FrameLayout)viewHolder.get(R.id.noItems_frameLayout_myItems)).setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setListener(MyItemsViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItems(List<Item> items) {
        // Stops the spinner whatever loadingItems holds, because items arriving mark the end of
        // the load.
        this.swipeRefreshLayout.setRefreshing(false);
        this.adapter.setMyItems(items);
    }

    @Override
    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        this.showOrHideProgressDialog();
    }

}
