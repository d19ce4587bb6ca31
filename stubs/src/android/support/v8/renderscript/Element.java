// Stand-in for the support library's RenderScript Element, a renderer that no registry serves here.
package android.support.v8.renderscript;

/**
 * The kind of one cell of an allocation. Only four unsigned bytes (a packed ARGB pixel) are used.
 */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript renderScript) {
        return new Element();
    }
}
