/*
 * Parses an HTML string into a Spanned, passing the legacy mode flag on Android N and later and
 * using the one-argument parse on older releases.
 */
package app.medicalid.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }
}
