package app.medicalid.profile.ui;

import android.app.Activity;

import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;

import shared.common.util.helpers.MedicalIdUtils;

/**
 * Card action that shows a question card asking for feedback in place of the current one. Both
 * answers remove the card and store -1 as the prompt time, so declining and accepting leave the
 * same preference state.
 */
public class FeedbackPromptAction extends ProfileCard.CardAction {
    public final ProfilesActivity activity;

    public FeedbackPromptAction(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(ProfileCard card) {
        ProfileCard.CardBuilder builder = new ProfileCard.CardBuilder(
                ProfileCard.CardType.QUESTION,
                activity.getString(R.string.question_would_you_mind_giving_us_some_feedback)
        );

        String declineLabel = activity.getString(R.string.action_no_thanks);
        builder.primaryAction = new ProfileCard.CardAction() {
            @Override
            public void perform(ProfileCard card) {
                card.removeHighlightCard();
                activity.preferences.setFeedbackPromptTime(-1L);
            }
        };
        builder.primaryLabel = declineLabel;

        String acceptLabel = activity.getString(R.string.action_ok_sure);
        builder.secondaryAction = new ProfileCard.CardAction() {
            @Override
            public void perform(ProfileCard card) {
                Activity host = FeedbackPromptAction.this.activity;
                // The intent is built from the application context but started from the activity.
                host.startActivity(MedicalIdUtils.buildFeedbackIntent(host.getApplicationContext(), true));
                card.removeHighlightCard();
                activity.preferences.setFeedbackPromptTime(-1L);
            }
        };
        builder.secondaryLabel = acceptLabel;

        ProfilesActivity.showCard(activity, builder);
    }
}
