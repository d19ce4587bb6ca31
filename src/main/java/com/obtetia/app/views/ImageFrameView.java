/*
 * Shows one picture with a delete button; tapping delete fades the picture out and then hands the
 * stored bitmap to the listener. setImage only stores the bitmap, and update copies it into the
 * image view with center cropping, so update must follow setImage for a change to appear. Child
 * views are looked up by id through the view holder once inflation finishes.
 */
package com.obtetia.app.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.ImageFrameViewInterface;
import com.obtetia.app.contracts.views.ImageFrameViewListener;
import com.obtetia.app.utils.ViewHolder;

public class ImageFrameView extends LinearLayout implements ImageFrameViewInterface {
    private ImageFrameViewListener listener;
    /**
     * One cache per ImageFrameView instance.
     */
    private ViewHolder viewHolder=new ViewHolder();
    private Bitmap image;

        public ImageFrameView(Context context) {
        super(context);
    }

    public ImageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview, where isInEditMode is true, so there the holder
        // stays empty and no click handler is set.
        if (!isInEditMode()){
            // populate the ViewHolder for fast access (it's a caching manner)
            populateViewHolder();
            setButtonsActions();



        }
    }

    private void populateViewHolder() {
        viewHolder.putViewFromParent(this,R.id.picture_imageView_takenPicture_addItem);
        viewHolder.putViewFromParent(this,R.id.deletePhotoButtonContainer_frameLayout_takenPicture_addItem);
    }

    private void setButtonsActions() {
        View removePhotoButton=viewHolder.get(R.id.deletePhotoButtonContainer_frameLayout_takenPicture_addItem);
        removePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored and the picture does not fade.
                if (listener!=null){
                    // Animates the picture view's alpha from its current value down to 0.
                    ObjectAnimator gradientFadeOut= ObjectAnimator.ofFloat(viewHolder.get(R.id.picture_imageView_takenPicture_addItem), "alpha", 0f);
                    gradientFadeOut.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The image field is read when the fade ends, so a setImage call
                            // during the fade changes which bitmap is reported.
                            listener.onRemoveImage(image);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    gradientFadeOut.setDuration(getResources().getInteger(R.integer.removePicture_animation_duration));
                    gradientFadeOut.start();
                }
            }
        });
    }

    @Override
    public void setListener(ImageFrameViewListener listener) {
        this.listener=listener;
    }

    @Override
    public void setImage(Bitmap image) {
        this.image=image;
    }

    @Override
    public void update() {
        ImageView pictureImageView=(ImageView)viewHolder.get(R.id.picture_imageView_takenPicture_addItem);
        pictureImageView.setImageBitmap(image);
        // CENTER_CROP fills the whole view and crops the overflow while keeping the bitmap's
        // aspect ratio.
        pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
