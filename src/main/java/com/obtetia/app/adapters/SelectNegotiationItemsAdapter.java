/*
 * Backs a RecyclerView in which the user picks between one and three items for a negotiation. Each
 * row binds the same Item fields as a plain item list, plus a selection overlay that is visible
 * only for selected positions. A click runs three steps in order. First a toast explains a change
 * that will be refused. Next, toggleSelection applies the one-to-three limit and updates the
 * optional toolbar title with the new count. Last, the outer ClickListener is called. Selected
 * positions live in a SparseBooleanArray and can be read back either as positions or as the Items
 * at those positions.
 */
package com.obtetia.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.utils.CategoryHelper;
import com.obtetia.app.views.NegotiationItemsViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SelectNegotiationItemsAdapter extends RecyclerView.Adapter<NegotiationItemsViewHolder>
{
    public interface ClickListener
    {
        void onClick(View v, int position, boolean isLongClick);
    }
    private List<Item> items;
    private ClickListener clickListener;
    private SparseBooleanArray selectedItems;
    /**
     * Optional; when it is null, selection changes skip the title update.
     */
    private TextView toolBarTextView;
    private Activity activity;

    /**
     * Color resource ids; one is drawn at random on every bind as the icon background, so a row's
     * color can change between binds.
     */
    private static final int[] possibleItemLayoutBackgroundColors =
            new int[] { R.color.myItemWait1_color, R.color.myItemWait2_color,
                    R.color.myItemWait3_color, R.color.myItemWait4_color, R.color.myItemWait5_color};


    public SelectNegotiationItemsAdapter(ArrayList<Item> items, Activity activity)
    {
        this.items = items;
        this.activity = activity;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public NegotiationItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_selectnegotiationitems, parent, false);
        NegotiationItemsViewHolder viewHolder = new NegotiationItemsViewHolder(view);
        return viewHolder;
    }

    public void setToolbarTextView(TextView toolBarTextView)
    {
        this.toolBarTextView = toolBarTextView;
    }

    @Override
    public void onBindViewHolder(NegotiationItemsViewHolder holder, int position)
    {
        Item item = items.get(position);

        holder.itemTitleTextView.setText(item.getTitle());
        holder.itemCategoryImageView.setImageResource(CategoryHelper.getCategoryIconResource(item.getCategory()));
        holder.itemCategoryTextView.setText(CategoryHelper.getCategoryLabelId(item.getCategory()));

        // Line breaks in the category label are replaced by spaces after it is read back from the
        // view.
        String categoryText = holder.itemCategoryTextView.getText().toString();
        holder.itemCategoryTextView.setText(categoryText.replace('\n', ' '));

        // The same array entry drives both the row's selected flag and the overlay visibility
        // below.
        holder.itemView.setSelected(selectedItems.get(position, false));

        Random colorRandomizer = new Random();
        int choosenColorIndex = colorRandomizer.nextInt(possibleItemLayoutBackgroundColors.length);
        holder.itemIconImageView.setBackgroundColor(activity.getResources().getColor(possibleItemLayoutBackgroundColors[choosenColorIndex]));

        if (selectedItems.get(position, false))
        {
            holder.selectedItemFrameLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectedItemFrameLayout.setVisibility(View.INVISIBLE);
        }

        ImageLoader imageLoader = ObtetiaApplication.getInstance().getImageLoader();
        holder.itemIconImageView.setImageUrl(item.getMainImage().getThumbnailPath(), imageLoader);


        // Shows a toast when the selection could not be changed (minimum one, maximum three items).
        final ClickListener toastListener = new ClickListener()
        {
            @Override
            public void onClick(View v, int position, boolean isLongClick)
            {
                // These checks run before toggleSelection. A deselect is refused while this item
                // is the only one selected, and a select is refused while three are selected.
                if (selectedItems.size() <= 1 && selectedItems.get(position, false))
                {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.needOneAtLeast_toaster_swapins), Toast.LENGTH_SHORT);
                    toast.show();
                }
                // With three selected and an unselected target, toggleSelection will refuse the
                // add, because it only puts a position while fewer than three are selected.
                if (selectedItems.size() == 3 && !selectedItems.get(position, false))
                {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.maximumThree_toaster_swapins), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };


        // We use the listener in the viewAdapter not on the viewHolder.
        holder.setClickListener(new NegotiationItemsViewHolder.ClickListener()
        {
            @Override
            public void onClick(View v, int position, boolean isLongClick)
            {
                // The toast check must run before toggleSelection because it reads the selection
                // as it was before this click.
                toastListener.onClick(v, position, isLongClick);
                toggleSelection(position);
                if (clickListener != null)
                {
                    clickListener.onClick(v, position, isLongClick);
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public Item getValueAt(int position) {
        return items.get(position);
    }

    /**
     * Both branches leave the array untouched when a limit is hit, with no redraw and no title
     * change. Example: with {2, 5} selected, tapping 5 removes it and the title shows count 1;
     * tapping 2 next does nothing because the size is 1.
     */
    public void toggleSelection(int pos) {

        if (selectedItems.get(pos, false))
        {
            if (selectedItems.size() > 1) {
                selectedItems.delete(pos);
                notifyItemChanged(pos);
                if (toolBarTextView != null) {
                    // The string resource is formatted with the current selected count as its
                    // argument.
                    toolBarTextView.setText(activity.getString(R.string.toolbarTitle_text_selectNegotiationItems, selectedItems.size()));
                }
            }
        } else if (selectedItems.size() < 3)
        {
            selectedItems.put(pos, true);
            notifyItemChanged(pos);

            if (toolBarTextView != null)
            {
                toolBarTextView.setText(activity.getString(R.string.toolbarTitle_text_selectNegotiationItems, selectedItems.size()));
            }
        }
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItemsPositions()
    {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public List<Item> getSelectedItems()
    {
        List<Item> selectedItemsList = new ArrayList<Item>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            // Each key is a position and keys are kept ascending, so the Items come back in
            // position order.
            selectedItemsList.add(items.get(selectedItems.keyAt(i)));
        }
        return selectedItemsList;
    }

    /**
     * Marks every position whose Item is contained in the given list, matched through contains.
     * Earlier marks are kept and nothing is redrawn here, so rows show the marks when they are
     * next bound.
     */
    public void setSelectedItems(List<Item> selectedItems)
    {
        for (int pos = 0; pos < items.size(); ++pos)
        {
            Item item = items.get(pos);
            if (selectedItems.contains(item))
            {
                this.selectedItems.put(pos, true);
            }
        }
    }

    public void setItems(List<Item> items)
    {
        // Only refresh when the list content actually differs.
        if ( !Item.isEqualItemList(this.items, items) ) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }


}
