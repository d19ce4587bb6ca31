/*
 * Fills its WebView with the HTML held in the opensourcesoftwareTerms string resource once the
 * layout is inflated, and skips this in the layout editor.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obtetia.app.R;

public class OpenSourceContentPreferenceView extends FrameLayout {

    public OpenSourceContentPreferenceView(Context context) {
        super(context);
    }

    public OpenSourceContentPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenSourceContentPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!this.isInEditMode()) {
            WebView legalContentWebview = (WebView)this.findViewById(R.id.openSourceReferenceContent_webview_settings);
            // Colour 0 is fully transparent, so the parent's background shows behind the page.
            legalContentWebview.setBackgroundColor(0);
            // The resource string is loaded as UTF-8 HTML, with no base URL and no history URL.
            legalContentWebview.loadDataWithBaseURL(null,
                    this.getResources().getString(R.string.opensourcesoftwareTerms),
                    "text/html", "utf-8",null);
        }
    }

}
