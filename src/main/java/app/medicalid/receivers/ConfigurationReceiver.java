/*
 * Handles a broadcast carrying a "lang" extra: it switches the app's resource locale to that
 * language, then asks LocaleRefresher to update its locale state and refresh the lockscreen.
 * Broadcasts without extras, or without "lang", are ignored, and any exception during the switch
 * is passed to com.google.a.a.a.a.a.a_2.a.
 */
package app.medicalid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.medicalid.lockscreen.LocaleRefresher;

import b.a.a_2;

import java.util.Locale;

public class ConfigurationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        a_2.b("onReceive extras=%s", intent.getExtras());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String language = extras.getString("lang", null);
            if (language != null) {
                ctx.getResources().getIdentifier("profile_" + language,
                        "xml", ctx.getPackageName());
                // "jdoe" becomes "fr"; any other value is used directly as the language code, so
                // "de" gives new Locale("de").
                language = language.equals("jdoe") ? "fr" : language;
                try {
                    Resources resources = ctx.getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration conf = resources.getConfiguration();

                    conf.locale = new Locale(language);

                    // Applies the new locale to this Resources object before LocaleRefresher runs,
                    // so the refresh works with the updated configuration.
                    resources.updateConfiguration(conf, dm);

                    LocaleRefresher.updateLocaleState(ctx);
                    LocaleRefresher.refreshLockscreen(ctx);
                } catch (Exception e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
            }
        }
    }

}
