/*
 * Hosts the camera capture controls, forwards taps on them to a listener, and keeps the capture
 * button and progress overlay in step with the camera's state. After inflation the child views are
 * cached in a holder, and the buttons, the flash checkbox and a tap detector are wired. On the
 * first layout pass the preview is moved so its vertical center lines up with the collapsed button
 * row. The controller reports capture and autofocus through paired methods: onTakePicture and
 * aboutToAutoFocus disable the capture button, and onPictureTaken and autoFocusDone enable it
 * again.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.CameraFrameViewInterface;
import com.obtetia.app.contracts.views.CameraFrameViewListener;
import com.obtetia.app.utils.ViewHolder;

public class CameraFrameView extends FrameLayout implements CameraFrameViewInterface {


    /**
     * Each instance of this view keeps its own holder.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    private CameraFrameViewListener listener;

    /**
     * Built in enableCameraOnTap and used only by the touch listener set there.
     */
    private GestureDetector gestureDetectorToHandleAllowOnTouch;

    /**
     * Stays 0 until the first layout pass has run calculateCameraPositionsAndCenter.
     */
    private float cameraPreviewCollapsedYPosition;
    /**
     * Makes the positioning run once, even though the global layout listener stays registered and
     * fires on every layout.
     */
    private boolean firstDraw = true;

    public CameraFrameView(Context context) {
        super(context);
    }

    public CameraFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            populateViewHolder();

            setButtonsActions();

            enableCameraOnTap();
        }
        // Registered even in edit mode; the check inside calculateCameraPositionsAndCenter keeps
        // it from reading the empty holder there.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calculateCameraPositionsAndCenter();
            }
        });

    }


    private void calculateCameraPositionsAndCenter() {
        if (firstDraw && !isInEditMode()) {
            firstDraw = false;

            float cameraViewY = viewHolder.get(R.id.collapsedCameraButtons_relativeLayout_camera_addItem).getY();
            float cameraViewHeight = viewHolder.get(R.id.collapsedCameraButtons_relativeLayout_camera_addItem).getHeight();

            // Centers the preview on the button row. With the row at y 1000 and 200 tall, and a
            // preview 600 tall, the preview goes to y 1000 + 100 - 300 = 800.
            cameraPreviewCollapsedYPosition = cameraViewY + cameraViewHeight / 2.0f - getCameraPreview().getHeight() / 2.0f;

            getCameraPreview().setY(cameraPreviewCollapsedYPosition);
        }
    }

    public void populateViewHolder() {
        viewHolder.putViewFromParent(this, R.id.cameraPreview_frameLayout_camera_addItem);

        viewHolder.putViewFromParent(this, R.id.collapsedCameraButtons_relativeLayout_camera_addItem);
        viewHolder.putViewFromParent(this, R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem);
        viewHolder.putViewFromParent(this, R.id.collapsedFlash_checkBox_camera_addItem);
        viewHolder.putViewFromParent(this, R.id.collapsedFlashButtonContainer_frameLayout_addItem);
        viewHolder.putViewFromParent(this, R.id.collapsedGalleryButtonContainer_frameLayout_addItem);

        viewHolder.putViewFromParent(this, R.id.progressBarContainer_frameLayout_camera_addItem);
    }

    private AddItemView getAddItemViewParent() {
        return getParent().getParent().getParent() instanceof AddItemView ? (AddItemView) getParent().getParent().getParent() : null;
    }


    private void setButtonsActions() {

        // Each click handler does nothing while no listener is set.
        viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTakePicture();
                }
            }
        });

        viewHolder.get(R.id.collapsedGalleryButtonContainer_frameLayout_addItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelectImageFromGallery();
                }
            }
        });

        // A tap anywhere on the flash container toggles the checkbox through performClick. That
        // fires the checkbox's change listener below, so the flash mode reaches the listener from
        // one place whichever view was tapped.
        viewHolder.get(R.id.collapsedFlashButtonContainer_frameLayout_addItem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox)viewHolder.get(R.id.collapsedFlash_checkBox_camera_addItem)).performClick();
            }
        });

        ((CheckBox)viewHolder.get(R.id.collapsedFlash_checkBox_camera_addItem)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (listener != null) {
					listener.onFlashModeChanged(isChecked);
				}

            }
        });
    }

    private void enableCameraOnTap() {

        gestureDetectorToHandleAllowOnTouch = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Fires only once the detector has ruled out a double tap.
                if (listener != null) {
                    listener.onSingleTapOnCamera();
                }
                return false;
            }
        });

        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result becomes the touch listener's return value, so down events
                // are consumed by this view.
                return gestureDetectorToHandleAllowOnTouch.onTouchEvent(event);
            }
        });
    }


    @Override
    public void setListener(CameraFrameViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPictureTaken() {
        // Undoes onTakePicture: hides the progress overlay and re-enables capture.
        viewHolder.get(R.id.progressBarContainer_frameLayout_camera_addItem).setVisibility(View.GONE);
        viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).setEnabled(true);
    }

    @Override
    public void onTakePicture() {
        // Keeping capture disabled until onPictureTaken stops further taps from starting another
        // capture while one is in progress.
        viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).setEnabled(false);
        viewHolder.get(R.id.progressBarContainer_frameLayout_camera_addItem).setVisibility(View.VISIBLE);
    }

    @Override
    public void enableFlash() {
        View collapsedFlashContainer = viewHolder.get(R.id.collapsedFlashButtonContainer_frameLayout_addItem);
        // The null check tolerates a holder that lacks this view.
        if (collapsedFlashContainer != null) {
            collapsedFlashContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void disableFlash() {
        View collapsedFlashContainer = viewHolder.get(R.id.collapsedFlashButtonContainer_frameLayout_addItem);
        if (collapsedFlashContainer != null) {
            collapsedFlashContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void aboutToAutoFocus() {
        // Capture stays disabled until autoFocusDone; there is no counting, so one autoFocusDone
        // re-enables it after any number of calls.
        viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).setEnabled(false);
    }

    @Override
    public void autoFocusDone() {
        viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).setEnabled(true);
    }


    public View getCollapsedTakePictureButtonView() {
        return viewHolder.get(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem);
    }

    public View getCollapsedFlashButtonView() {
        return viewHolder.get(R.id.collapsedFlashButtonContainer_frameLayout_addItem);
    }

    public View getCollapsedGalleryButtonView() {
        return viewHolder.get(R.id.collapsedGalleryButtonContainer_frameLayout_addItem);
    }

    public float getCameraPreviewCollapsedYPosition() {
        return cameraPreviewCollapsedYPosition;
    }

    public View getCameraPreview() {
        return viewHolder.get(R.id.cameraPreview_frameLayout_camera_addItem);
    }


}
