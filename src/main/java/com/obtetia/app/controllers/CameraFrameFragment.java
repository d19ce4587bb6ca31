/*
 * Shows a live camera preview inside the add-item layout and turns either a captured photo or a
 * gallery image into a Bitmap that it hands to the fragment listener. The inner CameraHost records
 * flash support and the preview size when the camera is configured. onTakePicture then builds a
 * transaction, and saveImage decodes the picture bytes, rotates landscape shots to portrait, crops
 * them to the preview's aspect ratio with cropBitmap, and posts the result to the UI thread. Taps
 * on the preview drive autofocus, and the view is told when focus starts and when it ends.
 * setListener must be called before any picture is delivered.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.obtetia.app.R;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.contracts.controllers.CameraFrameViewInterface;
import com.obtetia.app.contracts.views.CameraFrameFragmentListener;
import com.obtetia.app.contracts.views.CameraFrameViewListener;
import com.obtetia.app.utils.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CameraFrameFragment extends CameraFragment implements CameraFrameViewListener {
    public static final String TAG = "CameraFrameFragment";
    /**
     * Request code checked in onActivityResult; results carrying any other code are ignored there.
     */
    private static int IMAGE_PICKER_INTENT_REQUEST_CODE = 1;

    private CameraFrameViewInterface view;
    private CameraFrameFragmentListener listener;

    /**
     * Written by CameraHost.adjustPreviewParameters; onTakePicture sets a flash mode only when
     * this is true.
     */
    private boolean cameraSupportsFlash = false;
    /**
     * Set by the view through onFlashModeChanged and read at each capture.
     */
    private boolean flashIsOn = false;
    /**
     * Preview size in portrait order, because adjustPreviewParameters swaps width and height;
     * cropBitmap uses their ratio as the target shape.
     */
    private int previewWidth, previewHeight;
    private SimpleCameraHost cameraHost;

    public CameraFrameFragment() {}

    public void setListener(CameraFrameFragmentListener listener) {
        this.listener = listener;
    }

    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is built and installed here in onCreate, so it exists before onCreateView
        // creates the preview and before onTakePicture passes it to a PictureTransaction.
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new CameraHost(getActivity()));
        cameraHost = builder.build(); setHost(cameraHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with the parameters given
        Log.d("Lifecycle", "CameraFrameFragment: onCreateView");
        // The superclass builds the camera preview view, which is placed inside the container of
        // this fragment's own layout instead of being returned directly.
        View cameraPreview = super.onCreateView(inflater, container, savedInstanceState);
        View cameraFrameFragmentView = inflater.inflate(R.layout.camera_additem_fragment, container, false);
        ViewGroup cameraContainer = (ViewGroup) cameraFrameFragmentView.findViewById(R.id.cameraPreview_frameLayout_camera_addItem);
        cameraContainer.addView(cameraPreview);

        // The layout's root view must implement CameraFrameViewInterface, or this cast throws
        // ClassCastException.
        view = (CameraFrameViewInterface) cameraFrameFragmentView;
        view.setListener(this);
        return (View) view;
    }

    // Callback methods for listener

    public void onTakePicture() {
        EventTracker.track(EventTracker.Category.ADD_ITEM, "Take Picture", "");
        // Only the raw byte array is requested, so decoding, rotation and cropping all happen in
        // CameraHost.saveImage.
        PictureTransaction xact = new PictureTransaction(cameraHost);
        xact.needBitmap(false);
        xact.needByteArray(true);
        // Without flash support the transaction's flash mode is left unset, whatever flashIsOn
        // holds.
        if (cameraSupportsFlash) {
            if (flashIsOn) {
                xact.flashMode("on");
            } else {
                xact.flashMode("off");
            }
        }
        // The view is notified before the capture starts; saveImage later calls
        // view.onPictureTaken on the UI thread, on both the success path and the decode-failure
        // path.
        view.onTakePicture();
        takePicture(xact);
    }

    public void onSelectImageFromGallery() {
        EventTracker.track(EventTracker.Category.ADD_ITEM, "Gallery Picture", "");
        // Only reports the request to the listener; this fragment does not start the picker
        // itself.
        listener.onPickPictureFromGallery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == IMAGE_PICKER_INTENT_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The user picked an image.
                Uri uri = data.getData();
                // Opens the picked content read-only through the content resolver and decodes it;
                // a null bitmap from an undecodable file is dropped by addPicture.
                // FileNotFoundException is caught before its superclass IOException, which covers
                // a failing close.
                try {
                    Bitmap image = null;
                    ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();

                    // Add to our item offer
                    addPicture(image);
                } catch (FileNotFoundException e) {
                    // File not found
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.cantLocateImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                    toast.show();
                } catch (IOException e) {
                    // Error
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.problemObtainingImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    // Helper methods
    private void focusCamera() {
        // Notifies the view, then cancels any running autofocus before starting a new one;
        // CameraHost.onAutoFocus later calls view.autoFocusDone.
        view.aboutToAutoFocus();
        cancelAutoFocus();
        autoFocus();
    }

    // Methods for CameraFrameViewListener
    public void onSingleTapOnCamera() {
        focusCamera();
    }

    public void onFlashModeChanged(boolean flashIsOn) {
        EventTracker.track(EventTracker.Category.ADD_ITEM, "Flash", "");
        // Only stored here; it takes effect at the next onTakePicture.
        this.flashIsOn = flashIsOn;
    }

    // Helper methods
    private void addPicture(Bitmap bitmap) {
        // Null bitmaps from failed decodes are ignored, so the listener only receives a real
        // image.
        if (bitmap != null) {
            listener.onPictureObtained(bitmap);
        }
    }

    /**
     * Center-crops the bitmap to the preview's aspect ratio and relies on adjustPreviewParameters
     * having stored the preview size. If the picture is wider, say preview 720x1280 (0.5625) and
     * bitmap 960x1280 (0.75): newWidth = 720*1280/1280 = 720 and x1 = (960-720)/2 = 120, which
     * keeps columns 120 to 839. If it is taller, say bitmap 720x1600 (0.45): newHeight =
     * 1280*720/720 = 1280 and y1 = 160. Equal ratios return the same bitmap object, and saveImage
     * checks for that before recycling.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float previewRatio = ((float) previewWidth)/previewHeight;
        float pictureRatio = ((float) bitmapWidth)/bitmapHeight;

        Log.d("Picture", "W> " + bitmap.getWidth() + " H> " + bitmap.getHeight());
        Log.d("Preview", "W> " + previewWidth + " H> " + previewHeight);

        if (previewRatio < pictureRatio) {
            float newWidth = ((float)previewWidth*bitmapHeight)/previewHeight;
            float x1 = (bitmapWidth-newWidth)/2, y1 = 0;
            bitmap = Bitmap.createBitmap(bitmap, (int) x1, (int) y1, (int) newWidth, bitmapHeight);
        } else if (previewRatio > pictureRatio){
            float newHeight = ((float)previewHeight*bitmapWidth)/previewWidth;
            float x1 = 0, y1 = (bitmapHeight-newHeight)/2;
            bitmap = Bitmap.createBitmap(bitmap, (int)x1, (int)y1, bitmapWidth, (int) newHeight);
        }

        return bitmap;
    }

    // SimpleCamera Host

    private class CameraHost extends SimpleCameraHost {

        public CameraHost(Context context) {
            super(context);
        }

        // Camera doesn't need to show a front facing camera
        protected boolean useFrontFacingCamera() {
            return false;
        }

        public boolean useSingleShotMode() {
            return false;
        }

        // Makes the camera take into account the whole width of the layout
        public boolean useFullBleedPreview() {
            return true;
        }

        // Check whether flash is supported and store the preview size
        public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
            // Flash counts as supported only when the list of flash modes is non-null and
            // non-empty.
            cameraSupportsFlash = parameters.getSupportedFlashModes()!=null && !parameters.getSupportedFlashModes().isEmpty();

            // Width and height are swapped so that the stored size matches the portrait
            // orientation saveImage gives every picture before cropBitmap compares ratios.
            previewWidth = parameters.getPreviewSize().height;
            previewHeight = parameters.getPreviewSize().width;

            // The parameters go on to the default adjustment and are not changed here.
            return(super.adjustPreviewParameters(parameters));
        }

        // Default one shoot mechanism, but includes bitmap creation
        public void saveImage(PictureTransaction xact, byte[] image) {
            final Bitmap originalBitmap;
            final Bitmap finalBitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A null result means the bytes could not be decoded and takes the else branch below,
            // which shows only a toast.
            originalBitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);

            if (originalBitmap != null) {

                int bitmapWidth, bitmapHeight;

                // Rotate landscape bitmaps to portrait
                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                    // A landscape picture such as 1280x960 is rotated 90 degrees into a 960x1280
                    // bitmap before cropping; a portrait or square picture is cropped as it is.
                    bitmapWidth = originalBitmap.getWidth();
                    bitmapHeight = originalBitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90.0f);
                    Bitmap tempBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                    finalBitmap = cropBitmap(tempBitmap);
                    // cropBitmap returns its input when no crop is needed, so the intermediate
                    // bitmap is recycled only when a new cropped bitmap has replaced it.
                    if (finalBitmap != tempBitmap)
                        tempBitmap.recycle();
                } else {
                    finalBitmap = cropBitmap(originalBitmap);
                    if (finalBitmap != originalBitmap)
                        originalBitmap.recycle();
                }

                // View and toast work is posted to the UI thread; view.onPictureTaken closes the
                // capture that view.onTakePicture opened.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        view.onPictureTaken();

                        try {
                            // An OutOfMemoryError raised while the listener handles the bitmap is
                            // caught here and shown as a toast.
                            addPicture(finalBitmap);
                        } catch (OutOfMemoryError e) {
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.errorAddingImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        view.onPictureTaken();
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.cantDecodeImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
            }
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            super.onAutoFocus(success, camera);

            // Runs after the library's own handling and closes the start/done pair that
            // focusCamera opened with view.aboutToAutoFocus.
            view.autoFocusDone();
        }

        @Override
        public void onCameraFail(FailureReason reason) {
            // After the default handling, the failure is reported to the user only as a toast.
            super.onCameraFail(reason);

            Toast toast = Toast.makeText(getActivity(), getString(R.string.cameraError_toaster_text_addItem), Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
