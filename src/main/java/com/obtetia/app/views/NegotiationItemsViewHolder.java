package com.obtetia.app.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtetia.app.R;

/**
 * Holds the child views of one cell of the grid of items to pick for a negotiation
 * (item_layout_selectnegotiationitems), looked up once when the holder is created, and reports
 * taps and long presses on the cell with its adapter position.
 */
public class NegotiationItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public interface ClickListener {
        void onClick(View v, int position, boolean isLongClick);
    }

    public TextView itemTitleTextView;
    public ImageView itemCategoryImageView;
    public TextView itemCategoryTextView;
    public NetworkImageView itemIconImageView;
    public FrameLayout selectedItemFrameLayout;

    private ClickListener clickListener;

    public NegotiationItemsViewHolder(View itemView) {
        super(itemView);
        this.itemTitleTextView = (TextView) itemView.findViewById(R.id.itemTitle_textView_selectNegotiationItems);
        this.itemCategoryImageView = (ImageView) itemView.findViewById(R.id.itemCategory_imageView_selectNegotiationItems);
        this.itemCategoryTextView = (TextView) itemView.findViewById(R.id.itemCategory_textView_selectNegotiationItems);
        this.itemIconImageView = (NetworkImageView) itemView.findViewById(R.id.itemIcon_networkImageView_selectNegotiationItems);
        // Shown over the cell while the item is selected.
        this.selectedItemFrameLayout = (FrameLayout) itemView.findViewById(R.id.selectedItem_frameLayout_selectNegotiationItems);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v, getAdapterPosition(), false);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v, getAdapterPosition(), true);
        }
        return true;
    }
}
