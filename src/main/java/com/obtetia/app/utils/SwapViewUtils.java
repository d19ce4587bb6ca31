/*
 * Static helpers that style a layout with three item slots on each of two sides, the other party's
 * and the user's. They pick a star image and its opacity from a reputation score, set padding that
 * forms dividers between item containers, and size item titles. distributeItemTitlesSize sets each
 * side's title size from its item count. equalizeSameSideItemTitlesSize registers
 * TextSizesEqualizer layout listeners that later shrink each side's titles to a shared size. Every
 * method handles all three views per side, whatever the list sizes.
 */
package com.obtetia.app.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.obtetia.app.R;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.widgets.AutoResizeTextView;

import java.util.List;

public class SwapViewUtils {
	/**
	 * Rounds reputation to a whole star count and picks the matching drawable. For example, 3.5
	 * rounds to 4 and shows four stars, while 0.4 (rounds to 0) and 5.6 (rounds to 6) fall through
	 * to the one-star default.
	 */
	public static void setReputationDrawable(ImageView reputationImageView, 
			double reputation, double reputationConfidence) {
		long reputationNumber = Math.round(reputation);
		int reputationStarResource;
        if (reputationNumber==1)
			reputationStarResource = R.drawable.onestar_icon;
		else if(reputationNumber==2)
			reputationStarResource = R.drawable.twostars_icon;
		else if(reputationNumber==3)
			reputationStarResource = R.drawable.threestars_icon;
		else if(reputationNumber==4)
			reputationStarResource = R.drawable.fourstars_icon;
		else if(reputationNumber==5)
			reputationStarResource = R.drawable.fivestars_icon;
		else
		{
			reputationStarResource = R.drawable.onestar_icon;
		}
		reputationImageView.setImageResource(reputationStarResource);
		// Lower confidence makes the stars more transparent
		float alphaConfidence = 
				new Double(Misc.convertValueToNewRange(0.0, 1.0, 0.2, 1.0, reputationConfidence)).
				floatValue();
		// The target range 0.2–1.0 keeps the lowest alpha above zero, so stars stay faintly
		// visible at zero confidence. The double result is narrowed to a float because setAlpha
		// takes a float.
		reputationImageView.setAlpha(alphaConfidence);
	}

	// Set padding between item containers to form the dividers
	public static void divideImagesWithPadding(List<Item> otherPartyItems, 
			List<Item> userItems, Resources resources, View otherSideItem1Container, 
			View otherSideItem2Container, View otherSideItem3Container,
			View userSideItem1Container, View userSideItem2Container,
			View userSideItem3Container) {
		// Neighbouring containers each get paddingAmount on their shared edge, so the gap between
		// two items is twice this dimension.
		float paddingAmount = resources.getDimension(R.dimen.paddingDividers_halfThickness_swapins);
		int paddingLeftMultiplier, paddingRightMultiplier;
		
		View[] otherSideItemViews = {otherSideItem1Container,
				otherSideItem2Container, otherSideItem3Container};
		// An other-side slot gets left padding unless it is first, and right padding only if a
		// later item exists; bottom padding is always applied. With two items, slot 1 gets (left
		// 0, right p), slot 2 gets (p, 0) because 2 is not greater than 2, and slot 3 gets (p, 0).
		for(int i = 0; i<3; i++)
		{
			int itemNum = i+1;
			paddingLeftMultiplier = 0;
			if(itemNum!=1)
				paddingLeftMultiplier = 1;
			
			paddingRightMultiplier = 0;
			if(otherPartyItems.size()>itemNum)
				paddingRightMultiplier = 1;
			
			otherSideItemViews[i].setPadding(
					Math.round(paddingLeftMultiplier*paddingAmount), 0,
					Math.round(paddingRightMultiplier*paddingAmount),
					Math.round(paddingAmount));
		}
		
		View[] userSideItemViews = {userSideItem1Container,
				userSideItem2Container, userSideItem3Container};
		// User-side slots follow the same left/right rule but pad the top edge, mirroring the
		// other side's bottom padding.
		for(int i = 0; i<3; i++)
		{
			int itemNum = i+1;
			paddingLeftMultiplier = 0;
			if(itemNum!=1)
				paddingLeftMultiplier = 1;
			
			paddingRightMultiplier = 0;
			if(userItems.size()>itemNum)
				paddingRightMultiplier = 1;
			
			userSideItemViews[i].setPadding(
					Math.round(paddingLeftMultiplier*paddingAmount),
					Math.round(paddingAmount),
					Math.round(paddingRightMultiplier*paddingAmount),
					0);
		}
	}

	// Equalize sizes of all titles on the other side and all titles on the user
	// side
	public static void equalizeSameSideItemTitlesSize(
			List<Item> otherPartyItems, List<Item> userItems, 
			AutoResizeTextView otherSideItem1Title,
			AutoResizeTextView otherSideItem2Title,
			AutoResizeTextView otherSideItem3Title,
			AutoResizeTextView userSideItem1Title,
			AutoResizeTextView userSideItem2Title,
			AutoResizeTextView userSideItem3Title) {
		// For other Party items
		BooleanWrapper listenedToOtherItem1Title = new BooleanWrapper(false);
		BooleanWrapper listenedToOtherItem2Title = new BooleanWrapper(false);
		BooleanWrapper listenedToOtherItem3Title = new BooleanWrapper(false);
		// These four flags are shared by the three other-side equalizers. BooleanWrapper lets a
		// write by one listener be seen by the others.
		BooleanWrapper performedEqualizationOnOtherItemTitles = 
				new BooleanWrapper(false);
		// Each equalizer receives all three titles and flags. Its own flag is the seventh argument
		// and its own title the ninth, so it marks and unregisters only itself. The item count
		// limits which titles count toward the minimum.
		TextSizesEqualizer otherSideItems1TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToOtherItem1Title,
						listenedToOtherItem2Title,
						listenedToOtherItem3Title,
						otherSideItem1Title, otherSideItem2Title,
						otherSideItem3Title, listenedToOtherItem1Title,
						performedEqualizationOnOtherItemTitles, 
						otherSideItem1Title, otherPartyItems.size());
		TextSizesEqualizer otherSideItems2TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToOtherItem1Title,
						listenedToOtherItem2Title,
						listenedToOtherItem3Title,
						otherSideItem1Title, otherSideItem2Title,
						otherSideItem3Title, listenedToOtherItem2Title,
						performedEqualizationOnOtherItemTitles, 
						otherSideItem2Title, otherPartyItems.size());
		TextSizesEqualizer otherSideItems3TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToOtherItem1Title,
						listenedToOtherItem2Title,
						listenedToOtherItem3Title,
						otherSideItem1Title, otherSideItem2Title,
						otherSideItem3Title, listenedToOtherItem3Title,
						performedEqualizationOnOtherItemTitles, 
						otherSideItem3Title, otherPartyItems.size());
		// Each listener is added to its own title's tree observer; resizing waits until all three
		// have reported a layout.
		otherSideItem1Title.getViewTreeObserver().addOnGlobalLayoutListener(
				otherSideItems1TitlesSizesEqualizer);
		otherSideItem2Title.getViewTreeObserver().addOnGlobalLayoutListener(
				otherSideItems2TitlesSizesEqualizer);
		otherSideItem3Title.getViewTreeObserver().addOnGlobalLayoutListener(
				otherSideItems3TitlesSizesEqualizer);
		
		// For user items
		BooleanWrapper listenedToUserItem1Title = new BooleanWrapper(false);
		BooleanWrapper listenedToUserItem2Title = new BooleanWrapper(false);
		BooleanWrapper listenedToUserItem3Title = new BooleanWrapper(false);
		// The user side uses a separate set of flags, so each side is equalized independently, to
		// its own smallest size.
		BooleanWrapper performedEqualizationOnUserItemTitles = 
				new BooleanWrapper(false);
		TextSizesEqualizer userSideItems1TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToUserItem1Title,
						listenedToUserItem2Title,
						listenedToUserItem3Title,
						userSideItem1Title, userSideItem2Title,
						userSideItem3Title, listenedToUserItem1Title,
						performedEqualizationOnUserItemTitles, 
						userSideItem1Title, userItems.size());
		TextSizesEqualizer userSideItems2TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToUserItem1Title,
						listenedToUserItem2Title,
						listenedToUserItem3Title,
						userSideItem1Title, userSideItem2Title,
						userSideItem3Title, listenedToUserItem2Title,
						performedEqualizationOnUserItemTitles, 
						userSideItem2Title, userItems.size());
		TextSizesEqualizer userSideItems3TitlesSizesEqualizer = 
				new TextSizesEqualizer(listenedToUserItem1Title,
						listenedToUserItem2Title,
						listenedToUserItem3Title,
						userSideItem1Title, userSideItem2Title,
						userSideItem3Title, listenedToUserItem3Title,
						performedEqualizationOnUserItemTitles, 
						userSideItem3Title, userItems.size());
		userSideItem1Title.getViewTreeObserver().addOnGlobalLayoutListener(
				userSideItems1TitlesSizesEqualizer);
		userSideItem2Title.getViewTreeObserver().addOnGlobalLayoutListener(
				userSideItems2TitlesSizesEqualizer);
		userSideItem3Title.getViewTreeObserver().addOnGlobalLayoutListener(
				userSideItems3TitlesSizesEqualizer);
	}

	// Scale item title sizes according to the number of items on each side
	public static void distributeItemTitlesSize(List<Item> otherPartyItems,
							List<Item> userItems, Resources resources, 
							AutoResizeTextView otherSideItem1Title,
							AutoResizeTextView otherSideItem2Title,
							AutoResizeTextView otherSideItem3Title,
							AutoResizeTextView userSideItem1Title,
							AutoResizeTextView userSideItem2Title,
							AutoResizeTextView userSideItem3Title) {
		// Obtain values from resources
		TypedValue typedValue = new TypedValue();
		// getValue with resolveRefs true reads the factor as a float. The same TypedValue is
		// reused, and the second lookup replaces its contents.
		resources.getValue(R.dimen.itemTitlesWhen2_factor_swapins,
				typedValue, true);
		float sizeMultiplier2Items = typedValue.getFloat();
		
		resources.getValue(R.dimen.itemTitlesWhen3_factor_swapins,
				typedValue, true);
		float sizeMultiplier3Items = typedValue.getFloat();
		
		float sizeMultiplierOtherItemTitles, sizeMultiplierUserItemTitles;
		// One item keeps full size. An empty list or more than three items also falls to the
		// default factor of 1.
		switch(otherPartyItems.size())
		{
		case 3:
			sizeMultiplierOtherItemTitles = sizeMultiplier3Items;
			break;
		case 2:
			sizeMultiplierOtherItemTitles = sizeMultiplier2Items;
			break;
		case 1:
			sizeMultiplierOtherItemTitles = 1;
			break;
		default:
			sizeMultiplierOtherItemTitles = 1;
		}
		
		// The user side uses the same mapping, chosen from its own count independently of the
		// other side.
		switch(userItems.size())
		{
		case 3:
			sizeMultiplierUserItemTitles = sizeMultiplier3Items;
			break;
		case 2:
			sizeMultiplierUserItemTitles = sizeMultiplier2Items;
			break;
		case 1:
			sizeMultiplierUserItemTitles = 1;
			break;
		default:
			sizeMultiplierUserItemTitles = 1;
		}
		
		// Each size is the factor times getOriginalMaxTextSize, not the current text size. For
		// example, a factor of 0.8 on a base of 20 gives 16. All three titles are set even when
		// fewer items exist.
		otherSideItem1Title.setTextSize(
				otherSideItem1Title.getOriginalMaxTextSize()*
						sizeMultiplierOtherItemTitles);
		otherSideItem2Title.setTextSize(
				otherSideItem2Title.getOriginalMaxTextSize()*
						sizeMultiplierOtherItemTitles);
		otherSideItem3Title.setTextSize(
				otherSideItem3Title.getOriginalMaxTextSize()*
						sizeMultiplierOtherItemTitles);

		userSideItem1Title.setTextSize(
				userSideItem1Title.getOriginalMaxTextSize()*
						sizeMultiplierUserItemTitles);
		userSideItem2Title.setTextSize(
				userSideItem2Title.getOriginalMaxTextSize()*
						sizeMultiplierUserItemTitles);
		userSideItem3Title.setTextSize(
				userSideItem3Title.getOriginalMaxTextSize()*
						sizeMultiplierUserItemTitles);
	}
}
