/*
 * Fills each RecyclerView row from an ActivityEntry's proposal: the first item on each side with
 * its title, thumbnail and a "+N" count of extra items, a formatted date, and sent or received
 * wording. For the last entry of a negotiation it also shows a status icon and share, rate and
 * contact buttons chosen by the upshot's state. Clicks on the row and on those three buttons all
 * reach one listener, set through setOnClickListener, together with the clicked view and the
 * entry. The list is held by reference; setEntries swaps it and rebinds every row.
 */
package com.obtetia.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.views.MyActivityViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyActivityAdapter extends RecyclerView.Adapter<MyActivityViewHolder> {

	public interface ActivityEntryOnClickListener
	{
		/**
		 * Receives the clicked view, so the receiver can tell the whole row apart from the
		 * contact, share and rate buttons.
		 */
		public void onClick(View view, ActivityEntry activityEntry);
	}

	private Context context;
	private List<ActivityEntry> entries;

	private ActivityEntryOnClickListener onClickListener;

	// The rate icon as inflated from the layout, shown for an entry with no rating.
	private Drawable.ConstantState rateDefaultState;

	public MyActivityAdapter(Context context, List<ActivityEntry> myEntries) {

		this.context = context;
		this.entries = myEntries;
	}

	@Override
	public MyActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myactivityentry_layout_activity, parent, false);
		MyActivityViewHolder viewHolder = new MyActivityViewHolder(v);
		// Captured from the first inflated holder, before any bind replaces its image, so it keeps
		// the layout's icon; all later holders reuse it.
		if(rateDefaultState == null && viewHolder.activityEntryRateImageView.getDrawable() != null)
			rateDefaultState = viewHolder.activityEntryRateImageView.getDrawable().getConstantState();

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final MyActivityViewHolder holder, final int position) {

		final ActivityEntry entry = entries.get(position);

		Date date = entry.getProposal().getDate();

		// The proposal's date is converted from UTC for display; when an upshot exists, its
		// creation date replaces it below.
		date = Misc.convertDateFromUTC(date);

		// Holders are recycled and keep the previous row's settings, so these branches reset
		// visibility, colors and text on the views they use.
		if(entry.isLastInNegotiation())
		{
			holder.activityEntryRipleView.setRippleBackground(context.getResources().getColor(R.color.veryLightGrey));
			holder.activityEntryStatusImageView.setVisibility(View.VISIBLE);

			holder.activityEntryDirectionLastTextView.setVisibility(View.VISIBLE);
			holder.activityEntryDirectionNonLastTextView.setVisibility(View.GONE);

			if(entry.getUserRateToOtherParty() != null)
			{
				// A rated entry has its rate button disabled and shows the icon for its rating.
				holder.activityEntryRateImageView.setEnabled(false);

				switch(entry.getUserRateToOtherParty())
				{
					case NEGATIVE:
						holder.activityEntryRateImageView.setImageResource(R.drawable.baddeal_icon_activity);
						break;
					case POSITIVE:
						holder.activityEntryRateImageView.setImageResource(R.drawable.gooddeal_icon_activity);
						break;
					case NEUTRAL:
						holder.activityEntryRateImageView.setImageResource(R.drawable.dealnone_icon_activity);
						break;
				}
			}
			else
			{
				holder.activityEntryRateImageView.setEnabled(true);
				// An unrated entry gets a fresh copy of the saved default icon, which undoes a
				// rating icon left on a recycled holder; if no default was captured, the image is
				// cleared.
				holder.activityEntryRateImageView.setImageDrawable(rateDefaultState != null ? rateDefaultState.newDrawable(context.getResources()) : null);
			}


			if(entry.getProposal().getDirection() == Proposal.ProposalDirection.USER_TO_OTHERPARTY)
			{
				holder.activityEntryDirectionLastTextView.setText(R.string.sent_text_myActivity);
			}
			else
			{
				holder.activityEntryDirectionLastTextView.setText(R.string.received_text_myActivity);
			}

			if(entry.getUpShot() != null)
			{
				date = Misc.convertDateFromUTC(entry.getUpShot().getCreationDate());

				// ACCEPTED shows all three buttons and uses the agreed icon and color; REFUSED and
				// CANCELLED hide the buttons and share the refused icon and color.
				if(entry.getUpShot().getUpShotState() == UpShot.UpshotState.ACCEPTED)
				{
					holder.activityEntryShareImageView.setVisibility(View.VISIBLE);
					holder.activityEntryRateImageView.setVisibility(View.VISIBLE);
					holder.activityEntryContactImageView.setVisibility(View.VISIBLE);
					holder.activityEntryStatusImageView.setImageResource(R.drawable.agreed_icon_activity);
					holder.activityEntryStatusImageView.setBackgroundColor(context.getResources().getColor(R.color.agreedDeal_color));
					holder.activityEntryDirectionLastTextView.setTextColor(context.getResources().getColor(R.color.agreedDeal_color));
				}
				else if(entry.getUpShot().getUpShotState() == UpShot.UpshotState.REFUSED)
				{
					holder.activityEntryShareImageView.setVisibility(View.GONE);
					holder.activityEntryRateImageView.setVisibility(View.GONE);
					holder.activityEntryContactImageView.setVisibility(View.GONE);
					holder.activityEntryStatusImageView.setImageResource(R.drawable.refused_icon_activity);
					holder.activityEntryStatusImageView.setBackgroundColor(context.getResources().getColor(R.color.refusedDeal_color));
					holder.activityEntryDirectionLastTextView.setTextColor(context.getResources().getColor(R.color.refusedDeal_color));
				}
				else if(entry.getUpShot().getUpShotState() == UpShot.UpshotState.CANCELLED)
				{
					holder.activityEntryShareImageView.setVisibility(View.GONE);
					holder.activityEntryRateImageView.setVisibility(View.GONE);
					holder.activityEntryContactImageView.setVisibility(View.GONE);
					holder.activityEntryStatusImageView.setImageResource(R.drawable.refused_icon_activity);
					holder.activityEntryStatusImageView.setBackgroundColor(context.getResources().getColor(R.color.refusedDeal_color));
					holder.activityEntryDirectionLastTextView.setTextColor(context.getResources().getColor(R.color.refusedDeal_color));
				}


			}
			else
			{
				// No upshot yet means pending: buttons hidden, with the pending icon and color.
				holder.activityEntryShareImageView.setVisibility(View.GONE);
				holder.activityEntryRateImageView.setVisibility(View.GONE);
				holder.activityEntryContactImageView.setVisibility(View.GONE);
				holder.activityEntryStatusImageView.setImageResource(R.drawable.pending_icon_activity);
				holder.activityEntryStatusImageView.setBackgroundColor(context.getResources().getColor(R.color.pendingDeal_color));
				holder.activityEntryDirectionLastTextView.setTextColor(context.getResources().getColor(R.color.pendingDeal_color));

			}

		}
		else
		{
			// Non-last entries get the lighter ripple, no status icon or buttons, and their
			// direction text in a separate view with a fixed grey color.
			holder.activityEntryRipleView.setRippleBackground(context.getResources().getColor(R.color.lightGrey));
			holder.activityEntryShareImageView.setVisibility(View.GONE);
			holder.activityEntryRateImageView.setVisibility(View.GONE);
			holder.activityEntryContactImageView.setVisibility(View.GONE);
			holder.activityEntryStatusImageView.setVisibility(View.GONE);

			holder.activityEntryDirectionLastTextView.setVisibility(View.GONE);
			holder.activityEntryDirectionNonLastTextView.setVisibility(View.VISIBLE);
			holder.activityEntryDirectionNonLastTextView.setTextColor(context.getResources().getColor(R.color.darkerMildGrey));
			if(entry.getProposal().getDirection() == Proposal.ProposalDirection.USER_TO_OTHERPARTY)
			{
				holder.activityEntryDirectionNonLastTextView.setText(R.string.sent_text_myActivity);
			}
			else
			{
				holder.activityEntryDirectionNonLastTextView.setText(R.string.received_text_myActivity);
			}
		}


		// Day, abbreviated month, four-digit year and 12-hour time with an AM/PM marker, in the
		// device's default locale.
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy h:mma");

		String dateStr = DATE_FORMAT.format(date);

		holder.activityEntryDateOfLastActionTextView.setText(dateStr);

		// Each side must hold at least one item with a main image, since get(0) on an empty list
		// throws.
		holder.userItemTitleTextView.setText(entry.getProposal().getUserItems().get(0).getTitle());
		// Loaded through the application's shared ImageLoader, which uses its request queue and
		// bitmap cache.
		holder.userItemPictureImageView.setImageUrl(entry.getProposal().getUserItems().get(0).getMainImage().getThumbnailPath(), ObtetiaApplication.getInstance().getImageLoader());

		// For example, 3 items give "+2"; a single item gives 0 and empty text, which clears a
		// count left by a recycled row.
		int userExtraItems = entry.getProposal().getUserItems().size() - 1;

		String userExtraItemsStr = userExtraItems <= 0 ? "" : "+"+userExtraItems;
		holder.userExtraItemsNumberTextView.setText(userExtraItemsStr);

		holder.otherPartyItemTitleTextView.setText(entry.getProposal().getOtherPartyItems().get(0).getTitle());
		holder.otherPartyItemPictureImageView.setImageUrl(entry.getProposal().getOtherPartyItems().get(0).getMainImage().getThumbnailPath(), ObtetiaApplication.getInstance().getImageLoader());
		
		int otherPartyExtraItems = entry.getProposal().getOtherPartyItems().size() - 1;

		String otherPartyExtraItemsStr = otherPartyExtraItems <= 0 ? "" : "+"+otherPartyExtraItems;
		holder.otherPartyExtraItemsNumberTextView.setText(otherPartyExtraItemsStr);

		setButtons(holder, entry);

	}

	private void setButtons(MyActivityViewHolder holder, final ActivityEntry activityEntry) {

		// Built on each bind around this entry, and reads onClickListener at click time, so a
		// listener set after binding still receives clicks; with none set, clicks are ignored.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null)
					onClickListener.onClick(v,activityEntry);
			}
		};

		// The row and all three buttons share one listener; a button hidden with GONE gets no
		// clicks.
		holder.activityEntryWholeView.setOnClickListener(clickListener);
		holder.activityEntryContactImageView.setOnClickListener(clickListener);
		holder.activityEntryShareImageView.setOnClickListener(clickListener);
		holder.activityEntryRateImageView.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	public ActivityEntry getValueAt(int position) {
		return entries.get(position);
	}

	public void setEntries(List<ActivityEntry> items) {
		// The given list is kept by reference, and notifyDataSetChanged rebinds all rows.
		this.entries = items;
		this.notifyDataSetChanged();
	}

	public void setOnClickListener(ActivityEntryOnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}
}
