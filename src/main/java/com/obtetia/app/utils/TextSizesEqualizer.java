/*
 * A global-layout listener that waits until three title views have each been laid out, then
 * shrinks all three to the smallest text size found among the first numTextViewsConsidered of
 * them. Three instances share the per-title flags and performedEqualization through BooleanWrapper
 * objects, and each sets only its own flag. The resizing is done once, by whichever instance first
 * sees all flags set. Each instance removes itself from its title's tree observer on its first
 * callback after all flags are set.
 */
package com.obtetia.app.utils;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextSizesEqualizer implements ViewTreeObserver.OnGlobalLayoutListener {
	BooleanWrapper listenedItem1Title;
	BooleanWrapper listenedItem2Title;
	BooleanWrapper listenedItem3Title;
	TextView item1TitleTextView;
	TextView item2TitleTextView;
	TextView item3TitleTextView;
	BooleanWrapper performedEqualization;

	BooleanWrapper listenedRespectiveItemTitle;
	TextView respectiveItemTitle;
	/**
	 * How many titles take part in finding the minimum: 1 compares only the first title, 2 the
	 * first two.
	 */
	int numTextViewsConsidered;
	public TextSizesEqualizer(BooleanWrapper listenedItem1Title,
			BooleanWrapper listenedItem2Title,
			BooleanWrapper listenedItem3Title, TextView item1TitleTextView,
			TextView item2TitleTextView, TextView item3TitleTextView, 
			BooleanWrapper listenedRespectiveItemTitle,
			BooleanWrapper performedEqualization, TextView respectiveItemTitle,
			int numTextViewsConsidered) {
		this.listenedItem1Title = listenedItem1Title;
		this.listenedItem2Title = listenedItem2Title;
		this.listenedItem3Title = listenedItem3Title;
		this.item1TitleTextView = item1TitleTextView;
		this.item2TitleTextView = item2TitleTextView;
		this.item3TitleTextView = item3TitleTextView;
		this.performedEqualization = performedEqualization;
		this.listenedRespectiveItemTitle = listenedRespectiveItemTitle;
		this.respectiveItemTitle = respectiveItemTitle;
		this.numTextViewsConsidered = numTextViewsConsidered;
	}
	
	@Override
    @SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		// The flag is set before the check, so the call that completes the set counts this title
		// as laid out.
		listenedRespectiveItemTitle.v = true;
		// Equalize only once all three titles have been laid out
		if(listenedItem1Title.v && listenedItem2Title.v && 
				listenedItem3Title.v)
		{
			// Shrink all titles to the smallest size, once
			if(!performedEqualization.v)
			{
				performedEqualization.v = true;
				float smallestOtherSideItemTitleSize = 
						item1TitleTextView.getTextSize();
				// The minimum is taken only from the considered titles, yet all three titles are
				// resized to it. With a count of 0 or 1, the first title's size is used.
				if(numTextViewsConsidered >= 2)
				{
					smallestOtherSideItemTitleSize = Math.min(
							smallestOtherSideItemTitleSize, 
							item2TitleTextView.getTextSize());
				}
				if(numTextViewsConsidered >= 3)
				{
					smallestOtherSideItemTitleSize = Math.min(
							smallestOtherSideItemTitleSize, 
							item3TitleTextView.getTextSize());
				}
				// Titles already at the minimum are skipped, avoiding a needless setTextSize call.
				if(item1TitleTextView.getTextSize() != smallestOtherSideItemTitleSize)
					item1TitleTextView.setTextSize(
							smallestOtherSideItemTitleSize);
				if(item2TitleTextView.getTextSize() != smallestOtherSideItemTitleSize)
					item2TitleTextView.setTextSize(
							smallestOtherSideItemTitleSize);
				if(item3TitleTextView.getTextSize() != smallestOtherSideItemTitleSize)
					item3TitleTextView.setTextSize(
							smallestOtherSideItemTitleSize);
			}
			
			// removeOnGlobalLayoutListener exists from API 16 on; older versions use the
			// deprecated removeGlobalOnLayoutListener, which the warning suppression covers.
			if(Build.VERSION.SDK_INT >= 16)
			{
				respectiveItemTitle.getViewTreeObserver().
				removeOnGlobalLayoutListener(this);
			}
			else
			{
				respectiveItemTitle.getViewTreeObserver().
				removeGlobalOnLayoutListener(this);
			}
		}
	}
}
