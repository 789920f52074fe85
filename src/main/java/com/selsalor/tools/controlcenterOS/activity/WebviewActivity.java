package com.selsalor.tools.controlcenterOS.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the asset page named by the "file_name" extra under the "title" extra.
 */
public class WebviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(extras.getString("title"));
        webView.loadUrl("file:///android_asset/" + extras.getString("file_name"));
    }
}
