package com.obtetia.app.views;

import android.view.View;
import android.widget.FrameLayout;

import com.obtetia.app.R;

/**
 * Holds the child views of one cell of the grid of items to pick for a negotiation
 * (item_layout_selectnegotiationitems): the views of a cell of the user's items grid under this
 * layout's ids, and the selection overlay.
 */
public class NegotiationItemsViewHolder extends MyItemsViewHolder {

    public FrameLayout selectedItemFrameLayout;

    public NegotiationItemsViewHolder(View itemView) {
        super(itemView, R.id.itemTitle_textView_selectNegotiationItems, R.id.itemCategory_imageView_selectNegotiationItems,
                R.id.itemCategory_textView_selectNegotiationItems, R.id.itemIcon_networkImageView_selectNegotiationItems);
        // Shown over the cell while the item is selected.
        this.selectedItemFrameLayout = (FrameLayout) itemView.findViewById(R.id.selectedItem_frameLayout_selectNegotiationItems);
    }
}
