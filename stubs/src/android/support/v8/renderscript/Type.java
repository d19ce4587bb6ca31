// Stand-in for the support library's RenderScript Type, a renderer that no registry serves here.
package android.support.v8.renderscript;

/**
 * The size of a two-dimensional allocation.
 */
public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
