/*
 * Renders a string in a new WebView whose client reports to the profiles activity once the page
 * finishes, then dismisses the given dialog if there is one.
 */
package app.medicalid.profile.ui;

import android.webkit.WebView;

import app.medicalid.profile.ProfilesActivity;

import androidx.appcompat.app.AppCompatDialog;
import androidx.arch.core.util.Function;

public class HtmlDialogLoader implements Function<String, Void> {
    public final AppCompatDialog dialog;
    public final ProfilesActivity activity;

    public HtmlDialogLoader(ProfilesActivity activity, AppCompatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public Void apply(String s) {
        WebView webView = new WebView(this.activity);
        webView.setWebViewClient(new ProfilePageWebClient(this));
        // Loaded as plain text in UTF-8, with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, s, "text/plain", "UTF-8", null);
        if (this.dialog != null) {
            // The dismissal happens right after the load starts, without waiting for
            // onPageFinished.
            this.dialog.dismiss();
        }
        return null;
    }
}
