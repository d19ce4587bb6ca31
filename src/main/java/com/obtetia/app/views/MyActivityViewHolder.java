/*
 * Holds references to the child views of one activity-list row, looked up once by id when the row
 * is created. Code that binds a row can then set its titles, thumbnails, extra-item counts,
 * direction label, status and buttons through public fields.
 */
package com.obtetia.app.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.obtetia.app.R;
import com.obtetia.app.widgets.CircularNetworkImageView;

public class MyActivityViewHolder extends RecyclerView.ViewHolder {

    /**
     * Ripple wrapper kept apart from activityEntryWholeView; the whole-row id is the one that
     * MyActivityView's click dispatch treats as opening the entry.
     */
    public MaterialRippleLayout activityEntryRipleView;
    public View activityEntryWholeView;

    public TextView otherPartyItemTitleTextView;
    public TextView userItemTitleTextView;
    public TextView activityEntryDateOfLastActionTextView;

    public CircularNetworkImageView otherPartyItemPictureImageView;
    public TextView otherPartyExtraItemsNumberTextView;

    public CircularNetworkImageView userItemPictureImageView;
    public TextView userExtraItemsNumberTextView;

    /**
     * There are two separate text views for the sent-or-received label, found under a last id and
     * a non-last id.
     */
    public TextView activityEntryDirectionLastTextView;
    public TextView activityEntryDirectionNonLastTextView;

    public ImageView activityEntryStatusImageView;

    public ImageView activityEntryContactImageView;
    public ImageView activityEntryRateImageView;
    public ImageView activityEntryShareImageView;

    /**
     * Every lookup happens here, once per row. A missing id leaves its field null, and a view of
     * another type makes its cast throw ClassCastException.
     */
    public MyActivityViewHolder(View itemView) {
        super(itemView);
        this.activityEntryRipleView = (MaterialRippleLayout)itemView.findViewById(R.id.activityEntryWhole_materialLayout_activity);
        this.activityEntryWholeView = itemView.findViewById(R.id.activityEntryWhole_layout_activity);

        this.otherPartyItemTitleTextView = (TextView) itemView.findViewById(R.id.otherItemTitle_textView_activity);
        this.userItemTitleTextView = (TextView) itemView.findViewById(R.id.userItemTitle_textView_activity);
        this.activityEntryDateOfLastActionTextView = (TextView) itemView.findViewById(R.id.dateLastAction_textView_activity);

        this.otherPartyItemPictureImageView = (CircularNetworkImageView) itemView.findViewById(R.id.otherItemThumbnail_imageView_activity);
        this.otherPartyExtraItemsNumberTextView = (TextView) itemView.findViewById(R.id.otherNumberExtraItems_textView_activity);

        this.userItemPictureImageView = (CircularNetworkImageView) itemView.findViewById(R.id.userItemThumbnail_imageView_activity);
        this.userExtraItemsNumberTextView = (TextView) itemView.findViewById(R.id.userNumberExtraItems_textView_activity);

        this.activityEntryDirectionLastTextView = (TextView) itemView.findViewById(R.id.sentOrReceivedLast_textView_activity);
        this.activityEntryDirectionNonLastTextView = (TextView) itemView.findViewById(R.id.sentOrReceivedNonLast_textView_activity);

        this.activityEntryStatusImageView = (ImageView) itemView.findViewById(R.id.swapStatus_imageView_activity);

        // These three ids must stay in step with the checks in
        // MyActivityView.handleClickOnActivityEntryView, which dispatches row clicks on them.
        this.activityEntryContactImageView = (ImageView) itemView.findViewById(R.id.contactButton_imageView_activity);
        this.activityEntryRateImageView = (ImageView) itemView.findViewById(R.id.rateButton_imageView_activity);
        this.activityEntryShareImageView = (ImageView) itemView.findViewById(R.id.shareButton_imageView_activity);
    }

}
