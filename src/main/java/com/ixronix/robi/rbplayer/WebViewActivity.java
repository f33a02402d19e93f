package com.ixronix.robi.rbplayer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read with no null check, so the launching intent must carry them.
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("request_title");
        Bundle extras2 = getIntent().getExtras();
        String url = extras2.getString("request_url");
        // indeterminate progress indicator in the title bar
        requestWindowFeature(5);
        setTitle(title);
        setResult(0);
        // Content is set only after the window feature request, as Android requires.
        setContentView(R.layout.activity_web_view);
        WebView wv = (WebView) findViewById(R.id.webview_id);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
    }
}
