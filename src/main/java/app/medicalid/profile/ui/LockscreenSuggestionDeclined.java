/*
 * Handles refusal of the lockscreen widget suggestion. It logs an analytics event, stores the
 * given timestamp and a false answer in the volatile preferences, then removes the prompt's
 * highlight card.
 */
package app.medicalid.profile.ui;

import android.os.Bundle;

import app.medicalid.profile.ProfilesActivity;

public class LockscreenSuggestionDeclined extends Prompt.PromptAction {

    public final ProfilesActivity activity;
    public final long timestamp;

    public LockscreenSuggestionDeclined(ProfilesActivity activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public void perform(Prompt prompt) {
        this.activity.analytics.logEvent("lockscreen_widget_suggestion_declined", new Bundle());
        // These are two separate edits, each applied asynchronously. The timestamp comes from the
        // caller, not from the current clock.
        activity.settings.volatilePrefs.edit().putLong("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_TIMESTAMP", this.timestamp).apply();
        activity.settings.volatilePrefs.edit().putBoolean("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER", false).apply();
        prompt.removeHighlightCard();
    }
}
