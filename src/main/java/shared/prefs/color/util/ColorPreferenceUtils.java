package shared.prefs.color.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

/**
 * Reads a colour chosen in the settings, falling back to a colour resource.
 */
public final class ColorPreferenceUtils {

    private ColorPreferenceUtils() {}

    /**
     * Returns the colour stored under key, or the colour resource defaultColorRes when none is stored.
     */
    public static int getColor(Context context, int defaultColorRes, SharedPreferences preferences, String key) {
        return preferences.getInt(key, ContextCompat.getColor(context, defaultColorRes));
    }
}
