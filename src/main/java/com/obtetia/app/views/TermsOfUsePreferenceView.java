/*
 * Loads the terms page into its WebView as soon as the layout is inflated, with a transparent
 * background. The device's default language code, such as en, is passed as the lan query
 * parameter.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obtetia.app.R;

import java.util.Locale;

public class TermsOfUsePreferenceView extends FrameLayout {

	public TermsOfUsePreferenceView(Context context) {
		super(context);
	}

	public TermsOfUsePreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TermsOfUsePreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Skipped in layout editor previews, so nothing is loaded there.
		if (!this.isInEditMode()) {
			WebView legalContentWebview = (WebView) findViewById(R.id.termsofuseContent_webview_settings);
			legalContentWebview.setBackgroundColor(0);
			legalContentWebview.loadUrl(String.format("http://app.sample-host.example/TermsAndConditions?lan=%s",
				Locale.getDefault().getLanguage()));
		}
	}
}
