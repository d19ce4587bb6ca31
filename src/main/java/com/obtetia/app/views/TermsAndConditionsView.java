/*
 * Shows legal content in a WebView with an OK button and reports user and page events to a
 * listener. Once the layout is inflated it wires the button and the page-load callbacks to that
 * listener. A caller then sets the listener and the URL and calls update to load the page, so
 * setUrl must come before update.
 */
package com.obtetia.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.TermsAndConditionsViewInterface;
import com.obtetia.app.contracts.views.TermsAndConditionsViewListener;
import com.obtetia.app.widgets.BarsPaddedFrameLayout;

public class TermsAndConditionsView extends BarsPaddedFrameLayout implements TermsAndConditionsViewInterface {
	private TermsAndConditionsViewListener listener;
	private String url;

	public TermsAndConditionsView(Context context) {
		super(context);
	}

	public TermsAndConditionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TermsAndConditionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Layout editor previews run in edit mode, where the view lookups and WebView setup are
		// skipped.
		if (!this.isInEditMode()) {

			View oKButton = findViewById(R.id.ok_button_termsandconditions);
			oKButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOkClicked();
					}
				}
			});

			WebView legalContentWebview = (WebView) findViewById(R.id.terms_webview_termsandconditions);
			// Page start and page finish turn the listener's progress indicator on and off, so
			// each load shows progress until it ends.
			legalContentWebview.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					listener.hideInProgress();
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					listener.showInProgress();
				};
			});
			// Colour 0 is fully transparent, so the layout's background shows behind the page.
			legalContentWebview.setBackgroundColor(0);
		}
	}

	@Override
	public void setListener(TermsAndConditionsViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void update() {
		WebView legalContentWebview = (WebView) findViewById(R.id.terms_webview_termsandconditions);
		legalContentWebview.loadUrl(this.url);
	}

}
