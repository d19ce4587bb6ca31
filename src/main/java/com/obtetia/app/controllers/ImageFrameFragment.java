/*
 * Displays a single bitmap in the taken-picture layout and reports the view's remove requests to
 * the listener. The bitmap is kept in a field, handed to the view and rendered when the view is
 * created, and returned unchanged by getImage.
 */
package com.obtetia.app.controllers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.ImageFrameViewInterface;
import com.obtetia.app.contracts.views.ImageFrameFragmentListener;
import com.obtetia.app.contracts.views.ImageFrameViewListener;
import com.obtetia.app.utils.Log;

public class ImageFrameFragment extends Fragment implements ImageFrameViewListener {

    // Members
    private Bitmap image;
    private ImageFrameViewInterface view;
    private ImageFrameFragmentListener listener;

    // Constructors
    public ImageFrameFragment() {}

    // Lifecycle methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with the parameters given
        Log.d("Lifecycle", "ImageFrameFragment: onCreateView");
        // The bitmap stored by setImage, which may be null, is handed to the view, and update is
        // called to render it.
        view = (ImageFrameViewInterface) inflater.inflate(R.layout.takenpicture_additem_fragment, container, false);
        view.setListener(this);
        view.setImage(image);
        view.update();
        return (View) view;
    }

    // Methods for ImageFrameViewListener

    public void onRemoveImage(Bitmap image) {
        // setListener must have been called first; the bitmap passed on is the one the view
        // supplies.
        listener.onImageRemoved(image);
    }

    // Public methods

    public void setListener(ImageFrameFragmentListener listener) {
        this.listener = listener;
    }

    public void setImage(Bitmap image) {
        // Only stores the bitmap; a view that already exists is not updated by this call.
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
