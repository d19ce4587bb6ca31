// Stand-in for the support library's RenderScript, a renderer that no registry serves here.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * A renderer context. The stand-in scripts run in plain Java, so it holds nothing.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
