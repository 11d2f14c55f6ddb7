package com.quavidor.hellofriend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the app's own web host in the WebView and hands other links to the system.
 */
public class HfWebViewClient extends WebViewClient {

    private Activity activity = null;

    public HfWebViewClient(Activity activity) {
        this.activity = activity;
    }

    // Keep the app's own pages in the WebView; open other links externally
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Matches the exact host or any subdomain, ignoring case; URIs without a host go outside
        // the app.
        if (host != null && (host.equalsIgnoreCase("web.chatapp.example")
                || host.toLowerCase(java.util.Locale.ROOT).endsWith(".web.chatapp.example")))
            return false;
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles this link; the page stays as it is.
            }
            return true;
        }
    }
}
