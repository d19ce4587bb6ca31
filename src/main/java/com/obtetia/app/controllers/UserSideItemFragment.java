/*
 * Shows the viewer's own item as one side of an opportunity card: its title in Roboto Light and
 * its photo. create stores the item both in the field and in the arguments bundle, and
 * onCreateView reads it back from the bundle, registers the three views in a ViewHolder and then
 * fills them. The photo comes from bitmaps kept in BrowseOpportunitiesFragment's shared static map
 * when they are all ready; otherwise the regular image is loaded over the network.
 */
package com.obtetia.app.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ItemBitmaps;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ControllableBitmapNetworkImageView;

public class UserSideItemFragment extends OpportunitySideFragment {
    public static final String ARG_ITEM = "item";

    Item item;

    private ViewHolder viewHolder;

    /**
     * The bundle copy lets the item survive when Android recreates the fragment through its
     * no-argument constructor, which leaves the field unset; the setContent call makes getContent
     * usable before any view exists.
     */
    public static UserSideItemFragment create(Item item) {
        UserSideItemFragment fragment = new UserSideItemFragment();
        fragment.setContent(item);
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewHolder = new ViewHolder();

        item = (Item) getArguments().getSerializable(ARG_ITEM);

        View rootView = inflater.inflate(R.layout.useritem_layout_browseopportunities, container, false);

        // Views must be registered here before setupFonts and the viewHolder.get calls below,
        // because those look them up by id.
        populateViewHolder(rootView);
        setupFonts();

        TextView userItemTitleTextView = (TextView)viewHolder.get(R.id.userItemTitle_textView_browseOpportunities);
        userItemTitleTextView.setText(item.getTitle());

        ImageView userItemPhotoImageView = (ImageView)viewHolder.get(R.id.userItemPhoto_imageView_browseOpportunities);
        ImageView userItemBlurredPhotoImageView = (ImageView)viewHolder.get(R.id.userItemBlurredPhoto_imageView_browseOpportunities);

        // The lookup is keyed by the item, so an item that was never prepared gives null and takes
        // the download branch.
        ItemBitmaps preparedItemBitmaps = BrowseOpportunitiesFragment.preparedOpportunitiesItemBitmaps.get(item);

        // The photo view is cast to ControllableBitmapNetworkImageView, so the layout must declare
        // it as that widget; the blurred view is set only in the prepared-bitmap branch and
        // otherwise keeps what the layout gives it.
        if(preparedItemBitmaps == null || !preparedItemBitmaps.allBitmapsReady()) {//Without both prepared bitmaps, the regular image is downloaded instead.
            ((ControllableBitmapNetworkImageView)userItemPhotoImageView).setImageUrl(item.getMainImage().getRegularImagePath(), ObtetiaApplication.getInstance().getImageLoader());
        } else {
            ((ControllableBitmapNetworkImageView)userItemPhotoImageView).setLocalImageBitmap(preparedItemBitmaps.getNormalBitmap());
            userItemBlurredPhotoImageView.setImageBitmap(preparedItemBitmaps.getBlurredBitmap());
        }


        return rootView;
    }

    public void populateViewHolder(View rootView) {
        viewHolder.putViewFromParent(rootView, R.id.userItemTitle_textView_browseOpportunities);
        viewHolder.putViewFromParent(rootView, R.id.userItemPhoto_imageView_browseOpportunities);
        viewHolder.putViewFromParent(rootView, R.id.userItemBlurredPhoto_imageView_browseOpportunities);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public OpportunitySideContent getContent() {
        return item;
    }

    /**
     * Only an Item may be passed; any other content makes the cast throw.
     */
    @Override
    public void setContent(OpportunitySideContent content) {
        this.item = (Item)content;
    }

    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", getActivity());
        TextView previewTitleTextView = (TextView)viewHolder.get(R.id.userItemTitle_textView_browseOpportunities);
        previewTitleTextView.setTypeface(robotoLightTypeface);
    }
}
