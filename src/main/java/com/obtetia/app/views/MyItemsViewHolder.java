package com.obtetia.app.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtetia.app.R;

/**
 * Holds the child views of one cell of the user's items grid (item_layout_myitems), looked up once
 * when the holder is created, and reports taps and long presses on the cell with its adapter
 * position.
 */
public class MyItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public interface ClickListener {
        void onClick(View v, int position, boolean isLongClick);
    }

    public TextView itemTitleTextView;
    public ImageView itemCategoryImageView;
    public TextView itemCategoryTextView;
    public NetworkImageView itemIconImageView;

    private ClickListener clickListener;

    public MyItemsViewHolder(View itemView) {
        this(itemView, R.id.itemTitle_textView_myItems, R.id.itemCategory_imageView_myItems,
                R.id.itemCategory_textView_myItems, R.id.itemIcon_networkImageView_myItems);
    }

    /** For a cell of another layout with the same four views under its own ids. */
    protected MyItemsViewHolder(View itemView, int titleId, int categoryImageId, int categoryTextId, int iconId) {
        super(itemView);
        this.itemTitleTextView = (TextView) itemView.findViewById(titleId);
        this.itemCategoryImageView = (ImageView) itemView.findViewById(categoryImageId);
        this.itemCategoryTextView = (TextView) itemView.findViewById(categoryTextId);
        this.itemIconImageView = (NetworkImageView) itemView.findViewById(iconId);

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
