/*
 * Animates ViewPager pages during a swipe, choosing one of three transforms by whether the page
 * is, or contains, a view with one of two known ids. All three keep a page that is leaving to the
 * left in place while it shrinks and fades, and they reset a page at [0,1) to full size and
 * opacity. The item and message variants also fade inner children as the page moves right. They
 * restore those children to full opacity once the page is at -1 or below, or at 1 or above, so a
 * page that comes back into view starts from its default look.
 */
package com.obtetia.app.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;

public class ReverseDepthPageTransformer implements ViewPager.PageTransformer {

    /**
     * Size that a page leaving to the left shrinks toward as its position nears -1.
     */
    private static final float MIN_SCALE = 0.75f;
    /**
     * Position from which the item photo is fully replaced by the blurred photo.
     */
    private static final float START_REVEALING = 0.5f;
    /**
     * A cube-root exponent, which lifts small values in [0,1] quickly (0.125 becomes 0.5), so most
     * of the cross-fade happens early in the swipe.
     */
    private static final float POWER_ANIMATION_SHIFTER = 1.0f/3;

    public void transformPage(View view, float position) {

        // Checking both the page's own id and a descendant's id lets the match work whether the
        // page root or a wrapper around it is passed in.
        if (view.getId() == R.id.suggestedItemRootView_frameLayout_browseOpportunities ||
                view.findViewById(R.id.suggestedItemRootView_frameLayout_browseOpportunities) != null)
            transformItemPage(view, position);
        else if (view.getId() == R.id.otherSideMessageRoot_frameLayout_browseOpportunities ||
                view.findViewById(R.id.otherSideMessageRoot_frameLayout_browseOpportunities) != null)
            transformMessagePage(view, position);
        else
            transformGeneralPage(view, position);
    }

    public void transformGeneralPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.

        } else if (position < 0) { // (-1,0)

            // Fades linearly with position: -0.25 gives alpha 0.75, and the page is fully
            // transparent at -1.
            view.setAlpha(1 + position);

            // Cancels the pager's own horizontal slide so the leaving page stays put while the
            // next page slides over it. With width 400 at -0.5, this gives +200 against the
            // pager's -200 offset.
            view.setTranslationX(-pageWidth * position);

            // Scale goes linearly from 1 at position 0 to MIN_SCALE at -1. At -0.5 it is 0.75 +
            // 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                    * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Shifts the shrunken page down by half the height it lost, so its bottom edge stays
            // put with the default centre pivot. With scale 0.875 and height 800 that is 50 px.
            view.setTranslationY(0.5f *
                    (1 - scaleFactor) * view.getHeight());

        } else if (position < 1) { // [0,1)

            view.setAlpha(1);

            // Clears offsets and scale the page may still carry from when it was on the left,
            // since pages move between positions.
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else { // [1,+Infinity]
            // This page is way off-screen to the right.
        }
    }

    /**
     * Same depth motion as the general transform, plus a cross-fade from the photo to the blurred
     * photo and a fade-out of the title as the page moves off to the right.
     */
    public void transformItemPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.

            ImageView blurredImageView =
                    (ImageView) view.findViewById(R.id.suggestedItemBlurredPhoto_imageView_browseOpportunities);
            ImageView imageView =
                    (ImageView) view.findViewById(R.id.suggestedItemPhoto_imageView_browseOpportunities);
            TextView textView =
                    (TextView) view.findViewById(R.id.suggestedItemTitle_textView_browseOpportunities);

            // Resets the cross-fade once the page is fully off-screen, so it reappears unblurred
            // with its title.
            blurredImageView.setAlpha(0);
            imageView.setAlpha(1);
            textView.setAlpha(1);

        } else if (position < 0) { // (-1,0)

            view.setAlpha(1 + position);

            view.setTranslationX(-pageWidth * position);

            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                    * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setTranslationY(0.5f *
                    (1 - scaleFactor) * view.getHeight());

        } else if (position < 1) { // [0,1)

            view.setAlpha(1);

            ImageView blurredImageView =
                    (ImageView) view.findViewById(R.id.suggestedItemBlurredPhoto_imageView_browseOpportunities);
            ImageView imageView =
                    (ImageView) view.findViewById(R.id.suggestedItemPhoto_imageView_browseOpportunities);
            TextView textView =
                    (TextView) view.findViewById(R.id.suggestedItemTitle_textView_browseOpportunities);

            // Trace at 0.125: 2 * position = 0.25, so the blurred photo gets about 0.63 and the
            // photo (0.75)^(1/3) ≈ 0.91. Both reach their end values of 1 and 0 at 0.5.
            if (position < START_REVEALING) {
                blurredImageView.setAlpha((float)Math.pow(2* position, POWER_ANIMATION_SHIFTER));
                imageView.setAlpha((float)Math.pow(1 - 2* position, POWER_ANIMATION_SHIFTER));
            } else {
                blurredImageView.setAlpha(1);
                imageView.setAlpha(0);
            }
            // The title fades out over the first tenth of the swipe; at 0.05 its alpha is 0.5.
            if (position < 0.1)
                textView.setAlpha(1 - 10*position);
            else
                textView.setAlpha(0);

            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else { // [1,+Infinity]
            // This page is way off-screen to the right.

            ImageView blurredImageView =
                    (ImageView) view.findViewById(R.id.suggestedItemBlurredPhoto_imageView_browseOpportunities);
            ImageView imageView =
                    (ImageView) view.findViewById(R.id.suggestedItemPhoto_imageView_browseOpportunities);
            TextView textView =
                    (TextView) view.findViewById(R.id.suggestedItemTitle_textView_browseOpportunities);
            blurredImageView.setAlpha(0);
            imageView.setAlpha(1);
            textView.setAlpha(1);
        }
    }

    /**
     * Same depth motion as the general transform, fading only the message text as the page moves
     * off to the right.
     */
    public void transformMessagePage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) { // [-Infinity,-1]
            // This page is way off-screen to the left.

            TextView textView =
                    (TextView) view.findViewById(R.id.otherSideMessage_textView_browseOpportunities);
            textView.setAlpha(1);

        } else if (position < 0) { // (-1,0)

            view.setAlpha(1 + position);

            view.setTranslationX(-pageWidth * position);

            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                    * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setTranslationY(0.5f *
                    (1 - scaleFactor) * view.getHeight());

        } else if (position < 1) { // [0,1)

            view.setAlpha(1);

            TextView textView =
                    (TextView) view.findViewById(R.id.otherSideMessage_textView_browseOpportunities);

            // Same quick fade as the item title: fully gone from position 0.1.
            if (position < 0.1)
                textView.setAlpha(1 - 10*position);
            else
                textView.setAlpha(0);

            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else { // [1,+Infinity]
            // This page is way off-screen to the right.

            TextView textView =
                    (TextView) view.findViewById(R.id.otherSideMessage_textView_browseOpportunities);

            // Restores the message so the page shows it again when swiped back.
            textView.setAlpha(1);
        }
    }
}
