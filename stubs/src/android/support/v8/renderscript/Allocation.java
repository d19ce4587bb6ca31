// Stand-in for the support library's RenderScript Allocation, a renderer that no registry serves here.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * A two-dimensional block of packed ARGB pixels.
 */
public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Type type;
    final int[] pixels;

    private Allocation(Type type, int[] pixels) {
        this.type = type;
        this.pixels = pixels;
    }

    public static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap, MipmapControl mipmaps, int usage) {
        Type type = new Type(bitmap.getWidth(), bitmap.getHeight());
        int[] pixels = new int[type.width * type.height];
        bitmap.getPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
        return new Allocation(type, pixels);
    }

    public static Allocation createTyped(RenderScript renderScript, Type type) {
        return new Allocation(type, new int[type.width * type.height]);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    /**
     * The stand-in holds no native memory, so there is nothing to release.
     */
    public void destroy() {
    }
}
