package com.quavidor.hellofriend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the user terms page. The other web pages of the app extend this screen with their own URL.
 */
public class UserTermsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new HfWebViewClient(this));
        webView.loadUrl(getPageUrl());
    }

    protected String getPageUrl() {
        return Config.termsAndConditionsUrl;
    }
}
