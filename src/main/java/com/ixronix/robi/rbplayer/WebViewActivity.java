/*
 * Shows a page in a WebView with JavaScript enabled, taking its title and address from the extras
 * MainActivity puts into the launching intent.
 */
package com.ixronix.robi.rbplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String title = extras.getString(MainActivity.EXTRA_REQUEST_TITLE);
        String url = extras.getString(MainActivity.EXTRA_REQUEST_URL);
        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(title);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_web_view);
        WebView wv = findViewById(R.id.webview_id);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
    }
}
