/*
 * Builds a question prompt asking the user for feedback and shows it through
 * ProfilesActivity.showPrompt. Each of the two buttons removes the highlight card and writes -1 as
 * the rating date-time in the activity's settings. Only the accept button first starts the intent
 * from OptionItems.createFeedbackIntent.
 */
package app.medicalid.profile.ui;

import android.app.Activity;

import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;

import app.medicalid.util.OptionItems;

public class FeedbackPromptAction extends Prompt.PromptAction {
    public final ProfilesActivity activity;

    public FeedbackPromptAction(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(Prompt card) {
        Prompt.PromptConfig builder = new Prompt.PromptConfig(
                Prompt.PromptType.QUESTION,
                activity.getString(R.string.question_would_you_mind_giving_us_some_feedback)
        );

        String declineLabel = activity.getString(R.string.action_no_thanks);
        // The primary slot holds the decline button ("no thanks"), and the secondary slot holds
        // the accept button.
        builder.primaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt card) {
                card.removeHighlightCard();
                // Both buttons write the same -1, so settings do not record which answer was
                // chosen.
                activity.settings.setRatingDateTime(-1L);
            }
        };
        builder.primaryLabel = declineLabel;

        String acceptLabel = activity.getString(R.string.action_ok_sure);
        builder.secondaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt card) {
                Activity host = FeedbackPromptAction.this.activity;
                // The intent is built from the application context but started from the activity.
                host.startActivity(OptionItems.createFeedbackIntent(host.getApplicationContext(), true));
                card.removeHighlightCard();
                activity.settings.setRatingDateTime(-1L);
            }
        };
        builder.secondaryLabel = acceptLabel;

        ProfilesActivity.showPrompt(activity, builder);
    }
}
