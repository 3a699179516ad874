/*
 * Click listener for the answer that the lock screen widget is disappearing. It logs that answer
 * and passes two follow-up listeners and the BATTERY_OPTIMIZATIONS option to
 * ProfilesActivity.access$400. Each inner listener uses the outer activity field and logs a second
 * lockscreen_widget_disappear event with its own value.
 */
package app.medicalid.activities;

import android.os.Bundle;
import android.view.View;

import app.medicalid.util.BatteryOptimizationHelper;

final class ProfilesActivity$9 implements View.OnClickListener {
    final ProfilesActivity activity;

    class IgnoreBatteryOptimizationsListener implements View.OnClickListener {
        IgnoreBatteryOptimizationsListener() {
        }

        @Override
        public final void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("value", "battery_optimizations_settings_ignored");
            activity.analytics.logEvent("lockscreen_widget_disappear", bundle);
            // Choosing to ignore marks the question dismissed before the prompt is refreshed.
            activity.appSettings.dismissWidgetDisappearQuestion();
            activity.updateWidgetDisappearPrompt();
        }
    }

    class OpenBatteryOptimizationsListener implements View.OnClickListener {
        OpenBatteryOptimizationsListener() {
        }

        @Override
        public final void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("value", "battery_optimizations_settings_opened");
            activity.analytics.logEvent("lockscreen_widget_disappear", bundle);
            // Unlike the ignore path, this path does not dismiss the question. It only opens the
            // settings screen and then refreshes the prompt.
            BatteryOptimizationHelper.openBatteryOptimizationSettings(activity);
            activity.updateWidgetDisappearPrompt();
        }
    }

    ProfilesActivity$9(ProfilesActivity profilesActivity) {
        this.activity = profilesActivity;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "disappearing");
        this.activity.analytics.logEvent("lockscreen_widget_disappear", bundle);
        // Both listeners are created anew on each click and reach the activity through their outer
        // instance.
        ProfilesActivity.access$400(this.activity, new IgnoreBatteryOptimizationsListener(), new OpenBatteryOptimizationsListener(), ProfilesActivity.DisappearOption.BATTERY_OPTIMIZATIONS);
    }
}
