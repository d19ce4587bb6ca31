/*
 * Animates ViewPager pages in a depth style: the page left of center and the centered page stay
 * flat and in place, while a page to the right is pinned behind them, shrunk and faded, so it
 * grows and fades in as it nears the center. transformPage picks one of three variants by checking
 * whether the page or any descendant carries the item-root or message-root id. The item and
 * message variants repeat the same depth motion and add fades of their inner views. ViewPager
 * calls transformPage for each attached page on every scroll step, with position 0 meaning
 * centered and ±1 meaning one full page away.
 */
package com.obtetia.app.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.app.R;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * Close to 1/3, so Math.pow with it takes a cube root and the photo cross-fade changes fastest
     * near its ends; at position -0.0625 the blurred alpha is cbrt(0.125) = 0.5.
     */
    private static final float  POWER_ANIMATION_SHIFTER=0.33333334f;
    private static final float MIN_SCALE = 0.75f;
    /**
     * Fraction of the height lost to scaling that is shifted upward; 0.5 matches the half lost at
     * the top when scaling about the default center pivot, so the scaled page's top edge stays
     * where it was.
     */
    private static final float START_REVEALING = 0.5f;

    public void transformPage(View view, float position) {
        // The root id is checked on the page itself and then among its descendants, since the
        // tagged frame may be the page or sit inside it; if both ids are present, the item variant
        // wins.
        if (view.getId()==R.id.userItemRootView_frameLayout_browseOpportunities ||
                view.findViewById(R.id.userItemRootView_frameLayout_browseOpportunities)!=null){
            transformItemPage(view,position);
        }
        else if (view.getId()==R.id.userSideMessageRoot_frameLayout_browseOpportunities ||
                view.findViewById(R.id.userSideMessageRoot_frameLayout_browseOpportunities)!=null){
            transformMessagePage(view,position);
        }
        else transformGeneralPage(view, position);
    }
    public void transformGeneralPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Pages a full width or more to the left keep whatever properties they last received.
        if (position <= -1) {
            /*do nothing*/
        }
        else if (position <= 0) {
            // Restores every view property the right-hand branch changes, since a page sliding in
            // from the right passes through that branch before reaching center.
            view.setAlpha(1);

            // Counteract the default slide transition
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position < 1) {
            // 0<position<1    we're showing the page1 -> page2 the page1 should get out
            view.setTranslationX(pageWidth * -position);

            view.setAlpha(1.0f - position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Scale runs linearly from 1 at position 0 to MIN_SCALE at 1; at position 0.5 it is
            // 0.75 + 0.25 × 0.5 = 0.875, and alpha is 0.5.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // With scale 0.875 the page moves up by height × 0.125 × 0.5, which keeps its top edge
            // aligned.
            view.setTranslationY(-view.getHeight() * (1.0f - scaleFactor) * (START_REVEALING));
        }
        else{
            /*do nothing*/
        }
    }
    /**
     * Expects the page to contain the blurred photo, sharp photo and title views; they are looked
     * up again on every call.
     */
    public void transformItemPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) {

            ImageView blurredImage=(ImageView)view.findViewById(R.id.userItemBlurredPhoto_imageView_browseOpportunities);
            ImageView sharpImage=(ImageView)view.findViewById(R.id.userItemPhoto_imageView_browseOpportunities);
            TextView itemDescription=(TextView)view.findViewById(R.id.userItemTitle_textView_browseOpportunities);

            // Off-screen item pages get their inner views reset to sharp photo and fully visible
            // title.
            blurredImage.setAlpha(0);
            sharpImage.setAlpha(1);
            itemDescription.setAlpha(1);
        }
        else if (position <= 0) {
            view.setAlpha(1);

            ImageView blurredImage=(ImageView)view.findViewById(R.id.userItemBlurredPhoto_imageView_browseOpportunities);
            ImageView sharpImage=(ImageView)view.findViewById(R.id.userItemPhoto_imageView_browseOpportunities);
            TextView itemDescription=(TextView)view.findViewById(R.id.userItemTitle_textView_browseOpportunities);

            // Over the first half page of leftward travel the photos cross-fade: at position -0.25
            // both alphas are cbrt(0.5) ≈ 0.79; from -0.5 on, the blurred photo is fully shown and
            // the sharp one hidden.
            if (position>-0.5f){
                blurredImage.setAlpha((float)Math.pow(-position*2,POWER_ANIMATION_SHIFTER));
                sharpImage.setAlpha((float)Math.pow(1+(position*2),POWER_ANIMATION_SHIFTER));
            }else{
                blurredImage.setAlpha(1);
                sharpImage.setAlpha(0);
            }
            // The title fades linearly over the first tenth of a page: 1 + 10 × position gives 0.5
            // at -0.05 and 0 at -0.1, after which it stays hidden.
            if (position>=-.1){
                itemDescription.setAlpha(1 + (position * 10));
            }else{
                itemDescription.setAlpha(0);
            }
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);


        } else if (position < 1) {
            // 0<position<1    we're showing the page1 -> page2 the page1 should get out
            view.setTranslationX(pageWidth * -position);

            view.setAlpha(1.0f - position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setTranslationY(-view.getHeight() * (1.0f - scaleFactor) * (START_REVEALING));
        }
        else{


            ImageView blurredImage=(ImageView)view.findViewById(R.id.userItemBlurredPhoto_imageView_browseOpportunities);
            ImageView sharpImage=(ImageView)view.findViewById(R.id.userItemPhoto_imageView_browseOpportunities);
            TextView itemDescription=(TextView)view.findViewById(R.id.userItemTitle_textView_browseOpportunities);

            // Same reset as for pages far to the left, so a page entering from either side starts
            // sharp with its title shown.
            blurredImage.setAlpha(0);
            sharpImage.setAlpha(1);
            itemDescription.setAlpha(1);
        }
    }
    /**
     * Same depth motion as the general case, plus the tenth-of-a-page fade of the message text;
     * the page must contain that text view.
     */
    public void transformMessagePage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position <= -1) {
            // Off-screen message pages get their text restored to opaque.
            TextView itemDescription=(TextView)view.findViewById(R.id.userSideMessage_textView_browseOpportunities);
            itemDescription.setAlpha(1);
        }
        else if (position <= 0) {
            view.setAlpha(1);

            TextView itemDescription=(TextView)view.findViewById(R.id.userSideMessage_textView_browseOpportunities);
                if (position>=-.1){
                    itemDescription.setAlpha(1 + (position * 10));
                }else{
                    itemDescription.setAlpha(0);
                }
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position < 1) {
            // 0<position<1    we're showing the page1 -> page2 the page1 should get out
            view.setTranslationX(pageWidth * -position);

            view.setAlpha(1.0f - position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            view.setTranslationY(-view.getHeight() * (1.0f - scaleFactor) * (START_REVEALING));
        }
        else{
            TextView itemDescription=(TextView)view.findViewById(R.id.userSideMessage_textView_browseOpportunities);
            itemDescription.setAlpha(1);
        }
    }
}
