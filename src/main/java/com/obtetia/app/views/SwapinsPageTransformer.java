/*
 * Animates the swapins pages as they move. A page leaving to the left fades and shrinks while
 * staying in place, so the next page slides over it. A page entering from the right hides its six
 * item titles until it is nearly centered. The pager calls transformPage for each visible page
 * with its position relative to the centre: 0 is centered, -1 is one page width to the left and 1
 * is one page width to the right. Every branch except the leftward-moving one looks up all six
 * title views, so each page layout must contain them.
 */
package com.obtetia.app.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obtetia.app.R;

public class SwapinsPageTransformer implements ViewPager.PageTransformer
{
    /**
     * Scale approached as a leaving page nears position -1.
     */
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position)
    {
        int pageWidth = view.getWidth();

        if (position <= -1)
        {
            // This page is way off-screen to the left.

            TextView otherItem1TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem1Title_textView_swapins));
            TextView otherItem2TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem2Title_textView_swapins));
            TextView otherItem3TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem3Title_textView_swapins));
            TextView userItem1TitleTextView = ((TextView)view.findViewById(R.id.userSideItem1Title_textView_swapins));
            TextView userItem2TitleTextView = ((TextView)view.findViewById(R.id.userSideItem2Title_textView_swapins));
            TextView userItem3TitleTextView = ((TextView)view.findViewById(R.id.userSideItem3Title_textView_swapins));

            // Pages at or past -1 get their titles back at full alpha, undoing any fade left from
            // the entering branch.
            otherItem1TitleTextView.setAlpha(1.0F);
            otherItem2TitleTextView.setAlpha(1.0F);
            otherItem3TitleTextView.setAlpha(1.0F);
            userItem1TitleTextView.setAlpha(1.0F);
            userItem2TitleTextView.setAlpha(1.0F);
            userItem3TitleTextView.setAlpha(1.0F);
        }
        else if (position < 0)
        {
            // This page is moving out to the left.

            view.setAlpha(1 + position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
        else if (position < 1)
        {
            // This page is centered or coming in from the right: fade the item titles.
            float alphaToSet;

            TextView otherItem1TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem1Title_textView_swapins));
            TextView otherItem2TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem2Title_textView_swapins));
            TextView otherItem3TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem3Title_textView_swapins));
            TextView userItem1TitleTextView = ((TextView)view.findViewById(R.id.userSideItem1Title_textView_swapins));
            TextView userItem2TitleTextView = ((TextView)view.findViewById(R.id.userSideItem2Title_textView_swapins));
            TextView userItem3TitleTextView = ((TextView)view.findViewById(R.id.userSideItem3Title_textView_swapins));

            // Titles fade over the first tenth of a page: position 0.05 gives 1 - 0.5 = 0.5,
            // position 0 gives full alpha, and 0.1 onwards gives 0.
            if(position < 0.1)
            {
                alphaToSet = 1.0F - 10 * position;
            }
            else
            {
                alphaToSet = 0.0F;
            }

            otherItem1TitleTextView.setAlpha(alphaToSet);
            otherItem2TitleTextView.setAlpha(alphaToSet);
            otherItem3TitleTextView.setAlpha(alphaToSet);
            userItem1TitleTextView.setAlpha(alphaToSet);
            userItem2TitleTextView.setAlpha(alphaToSet);
            userItem3TitleTextView.setAlpha(alphaToSet);

            // The page itself is reset because the same view may still carry the fade, shift and
            // scale of the leaving branch from an earlier pass.
            view.setAlpha(1.0F);
            view.setTranslationX(0F);
            view.setTranslationY(0F);
            view.setScaleX(1.0F);
            view.setScaleY(1.0F);
        }
        else
        { // [1,+Infinity)
            // This page is way off-screen to the right.

            TextView otherItem1TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem1Title_textView_swapins));
            TextView otherItem2TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem2Title_textView_swapins));
            TextView otherItem3TitleTextView = ((TextView)view.findViewById(R.id.otherSideItem3Title_textView_swapins));
            TextView userItem1TitleTextView = ((TextView)view.findViewById(R.id.userSideItem1Title_textView_swapins));
            TextView userItem2TitleTextView = ((TextView)view.findViewById(R.id.userSideItem2Title_textView_swapins));
            TextView userItem3TitleTextView = ((TextView)view.findViewById(R.id.userSideItem3Title_textView_swapins));

            // Pages at or past 1 also get full-alpha titles, so no fade from the entering branch
            // lingers on them.
            otherItem1TitleTextView.setAlpha(1.0F);
            otherItem2TitleTextView.setAlpha(1.0F);
            otherItem3TitleTextView.setAlpha(1.0F);
            userItem1TitleTextView.setAlpha(1.0F);
            userItem2TitleTextView.setAlpha(1.0F);
            userItem3TitleTextView.setAlpha(1.0F);
        }
    }
}
