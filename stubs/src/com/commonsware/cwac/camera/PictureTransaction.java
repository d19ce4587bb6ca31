// Stand-in for CWAC-Camera's PictureTransaction, a camera device library that no registry serves here.
package com.commonsware.cwac.camera;

/**
 * One picture to take: the host that receives it and how it is wanted.
 */
public class PictureTransaction {
    final CameraHost host;
    boolean needBitmap;
    boolean needByteArray = true;
    String flashMode;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        this.needBitmap = needBitmap;
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        this.needByteArray = needByteArray;
        return this;
    }

    public PictureTransaction flashMode(String flashMode) {
        this.flashMode = flashMode;
        return this;
    }
}
