/*
 * Handles acceptance of the lockscreen widget suggestion. It logs an analytics event, stores a
 * true answer in the volatile preferences and starts widget activation, whose cancellation is
 * ignored.
 */
package app.medicalid.profile.ui;

import android.os.Bundle;

import app.medicalid.profile.ProfilesActivity;
import app.medicalid.util.MedicalIdUtils;

public class LockscreenSuggestionAccepted extends Prompt.PromptAction {

    public final ProfilesActivity activity;

    public LockscreenSuggestionAccepted(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(Prompt prompt) {
        this.activity.analytics.logEvent("lockscreen_widget_suggestion_accepted", new Bundle());
        activity.settings.volatilePrefs.edit().putBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", true).apply();
        MedicalIdUtils.startLockscreenWidgetActivation(this.activity, this.activity, NoOpCancelListener.INSTANCE);
    }
}
