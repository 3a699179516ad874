/*
 * Click listener for the answer that the lock screen widget is not disappearing. It logs that
 * answer, marks the question dismissed and refreshes the prompt.
 */
package app.medicalid.activities;

import android.os.Bundle;
import android.view.View;

final class ProfilesActivity$8 implements View.OnClickListener {
    final ProfilesActivity activity;

    ProfilesActivity$8(ProfilesActivity profilesActivity) {
        this.activity = profilesActivity;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "not_disappearing");
        this.activity.analytics.logEvent("lockscreen_widget_disappear", bundle);
        this.activity.appSettings.dismissWidgetDisappearQuestion();
        // Refresh after dismissing so the prompt matches the saved setting.
        this.activity.updateWidgetDisappearPrompt();
    }
}
