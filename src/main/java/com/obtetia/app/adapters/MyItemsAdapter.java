/*
 * Backs a RecyclerView list of items, binding each Item's title, category icon, category label and
 * thumbnail into a MyItemsViewHolder, and tracks which positions are selected. A click on a row
 * goes from the holder's listener into this adapter. The adapter toggles that position in
 * selectedItems, rebinds the row, and then forwards the click to the optional outer ClickListener.
 * onBindViewHolder reads the selection back by position to set each row's activated state.
 * Replacing the list through setMyItems redraws only when Item.isEqualItemList reports a
 * difference.
 */
package com.obtetia.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.utils.CategoryHelper;
import com.obtetia.app.views.MyItemsViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyItemsAdapter extends RecyclerView.Adapter<MyItemsViewHolder>
{
    public interface ClickListener
    {
        void onClick(View v, int position, boolean isLongClick);
    }
    private List<Item> myItems;
    private MyItemsAdapter.ClickListener clickListener;
    /**
     * Holds only the selected positions, each mapped to true; unselected positions are absent
     * rather than stored as false, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    private Context context;
    /**
     * Color resource ids; one is picked at random as the icon background behind each thumbnail.
     */
    private static final int[] possibleItemLayoutBackgroundColors =
            new int[] { R.color.myItemWait1_color, R.color.myItemWait2_color,
                    R.color.myItemWait3_color, R.color.myItemWait4_color, R.color.myItemWait5_color};


    public MyItemsAdapter(ArrayList<Item> myItems, Context context)
    {
        this.myItems = myItems;
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public MyItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_myitems, parent, false);
        MyItemsViewHolder viewHolder = new MyItemsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyItemsViewHolder holder, int position)
    {
        Item item = myItems.get(position);

        holder.itemTitleTextView.setText(item.getTitle());
        holder.itemCategoryImageView.setImageResource(CategoryHelper.getCategoryIconResource(item.getCategory()));
        holder.itemCategoryTextView.setText(CategoryHelper.getCategoryLabelId(item.getCategory()));

        // The label is read back from the view because it was set from a resource id; its line
        // breaks become spaces so it shows on one line, e.g. "a\nb" becomes "a b".
        String categoryText = holder.itemCategoryTextView.getText().toString();
        holder.itemCategoryTextView.setText(categoryText.replace('\n', ' '));

        holder.itemView.setActivated(selectedItems.get(position, false));

        // A new color is drawn on every bind, so the same row can change color when it scrolls
        // back into view or is rebound by notifyItemChanged.
        Random colorRandomizer = new Random();
        int choosenColorIndex = colorRandomizer.nextInt(possibleItemLayoutBackgroundColors.length);
        holder.itemIconImageView.setBackgroundColor(context.getResources().getColor(possibleItemLayoutBackgroundColors[choosenColorIndex]));


        ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
        holder.itemIconImageView.setImageUrl(item.getMainImage().getThumbnailPath(), imageLoader);

        // We use the listener in the viewAdapter not on the viewHolder.
        holder.setClickListener(new MyItemsViewHolder.ClickListener()
        {
            @Override
            public void onClick(View v, int position, boolean isLongClick)
            {
                // Selection is toggled before the outer listener runs, so that listener already
                // sees the new state through getSelectedItemCount or getSelectedItems.
                toggleSelection(position);
                if (clickListener != null)
                {
                    clickListener.onClick(v, position, isLongClick);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return myItems.size();
    }

    public Item getValueAt(int position)
    {
        return this.myItems.get(position);
    }

    public Item removeData(int position)
    {
        Item item = myItems.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /**
     * Flips one position: a selected one is deleted from the array, an unselected one is put as
     * true, and then only that row is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false))
        {
            selectedItems.delete(pos);
        } else
        {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems()
    {
        // SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted,
        // e.g. selecting 4 then 1 yields [1, 4].
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    public void setMyItems(List<Item> items)
    {
        // Only refresh when the list content actually differs.
        if ( !Item.isEqualItemList(this.myItems, items) ) {
            this.myItems = items;
            this.notifyDataSetChanged();
        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }


}
