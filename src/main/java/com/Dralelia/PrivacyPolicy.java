/*
 * Builds a WebView in code and makes it the whole screen, loading a bundled HTML page.
 */
package com.Dralelia;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the privacy policy page from the assets.
 */
public class PrivacyPolicy extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		// The android_asset path reads from the packaged assets, so no network is needed.
		web.loadUrl("file:///android_asset/privacypolicy.html");
		setContentView(web);
	}
}
