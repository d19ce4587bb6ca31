/*
 * Navigation drawer panel that turns taps on seven icon containers into calls on an
 * AppMenuNavigationViewListener, and shows the user's email, a news icon and an item count. When
 * inflation finishes, it caches child views by id in a ViewHolder and wires the click handlers.
 * The setters only store values, and nothing on screen changes until update() copies them into the
 * cached views.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.AppMenuNavigationViewInterface;
import com.obtetia.app.contracts.views.AppMenuNavigationViewListener;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ExtendedFrameLayout;

public class AppMenuNavigationDrawerView extends ExtendedFrameLayout implements AppMenuNavigationViewInterface {

    /**
     * Per instance, so each drawer keeps its own holder for the same view ids.
     */
    private ViewHolder viewHolder = new ViewHolder();
    /**
     * Must be set before any icon is tapped, because the click handlers call it without a null
     * check.
     */
    private AppMenuNavigationViewListener listener;
    private String email;
    /**
     * Decides whether the news icon is VISIBLE or GONE on the next update().
     */
    private boolean hasSwapIns;
    private int numberOfItems;

    public AppMenuNavigationDrawerView(Context context) {
        super(context);
    }

    public AppMenuNavigationDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppMenuNavigationDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped when isInEditMode() is true, as in a layout editor preview, so views are cached
        // and listeners attached only in the running app.
        if (!this.isInEditMode()) {
            populateViewHolder();
            setButtonsActions();
        }
    }

    /**
     * The ten ids registered here are the ones read back later, seven by setButtonsActions and
     * three by update, so both of those depend on this running first.
     */
    private void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.browseIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.swapinsIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.activityIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.myItemsIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.settingsIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.menuIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.shareIconContainer_linearLayout_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.email_textView_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.news_icon_ImageView_navigationDrawer);
        viewHolder.putViewFromParent(this, R.id.myItems_textView_text_navigationDrawer);
    }

    /**
     * Each handler reads the listener field at click time, so a later setListener call takes
     * effect without rewiring.
     */
    private void setButtonsActions() {
        viewHolder.get(R.id.browseIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenBrowse();
            }
        });

        viewHolder.get(R.id.swapinsIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenSwapins();
            }
        });

        viewHolder.get(R.id.activityIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenActivity();
            }
        });

        viewHolder.get(R.id.myItemsIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenMyItems();
            }
        });

        viewHolder.get(R.id.settingsIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenSettings();
            }
        });

        viewHolder.get(R.id.menuIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenMenu();
            }
        });

        viewHolder.get(R.id.shareIconContainer_linearLayout_navigationDrawer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShare();
            }
        });
    }

    @Override
    public void setListener(AppMenuNavigationViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored; the text view shows it after the next update().
     */
    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setHasSwapIns(boolean hasSwapIns) {
        this.hasSwapIns = hasSwapIns;
    }

    /**
     * @param numberOfItems set the number of items the user has
     */
    @Override
    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    /**
     * Reads views cached in onFinishInflate, so it must be called after inflation and after the
     * setters it should reflect.
     */
    @Override
    public void update() {
        TextView emailTextView = (TextView) viewHolder.get(R.id.email_textView_navigationDrawer);
        emailTextView.setText(email);

        ImageView newsIconImageView = (ImageView) viewHolder.get(R.id.news_icon_ImageView_navigationDrawer);
        // GONE rather than INVISIBLE, so the icon takes no layout space when there are no
        // swap-ins.
        if (hasSwapIns) {
            newsIconImageView.setVisibility(View.VISIBLE);
        } else {
            newsIconImageView.setVisibility(View.GONE);
        }

        TextView myItemsTextView = (TextView) viewHolder.get(R.id.myItems_textView_text_navigationDrawer);
        // getString with arguments formats the resource the way String.format does, so
        // numberOfItems 3 fills its placeholder with 3. Before any setNumberOfItems call, the
        // value is 0.
        String myItemsText = getContext().getString(R.string.myItems_textView_text_navigationDrawer, numberOfItems);
        myItemsTextView.setText(myItemsText);
    }
}
