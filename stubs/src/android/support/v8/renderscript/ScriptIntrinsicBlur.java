// Stand-in for the support library's ScriptIntrinsicBlur, a renderer that no registry serves here.
package android.support.v8.renderscript;

/**
 * Blurs an allocation into another with a plain box blur: each pixel becomes the mean of the
 * square of pixels within the radius, cut at the edges.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.type.width;
        int height = input.type.height;
        int r = Math.round(radius);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int j = Math.max(0, y - r); j <= Math.min(height - 1, y + r); j++) {
                    for (int i = Math.max(0, x - r); i <= Math.min(width - 1, x + r); i++) {
                        int pixel = input.pixels[j * width + i];
                        a += pixel >>> 24;
                        red += (pixel >> 16) & 0xFF;
                        green += (pixel >> 8) & 0xFF;
                        blue += pixel & 0xFF;
                        count++;
                    }
                }
                output.pixels[y * width + x] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }

    /**
     * The stand-in holds no native memory, so there is nothing to release.
     */
    public void destroy() {
    }
}
