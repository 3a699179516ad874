/*
 * Client for the WebView used by HtmlDialogLoader: it keeps link navigation inside the view and
 * tells the profiles activity when a page has finished loading.
 */
package app.medicalid.profile.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.medicalid.profile.ProfilesActivity;

public class ProfilePageWebClient extends WebViewClient {
    public final HtmlDialogLoader loader;

    public ProfilePageWebClient(HtmlDialogLoader loader) {
        this.loader = loader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself instead of passing it to another
        // app.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Passes the loader's activity and the finished WebView on to the activity.
        ProfilesActivity.onWebViewLoaded(this.loader.activity, view);
    }
}
