/*
 * Builds and shows a question prompt asking for a Play Store rating. Declining removes the card
 * and stores -1 as the rating time. Accepting requests an in-app review and launches it if the
 * request succeeds, reporting failure of either step to the activity. It then removes the card and
 * stores the current time.
 */
package app.medicalid.profile.ui;

import android.content.Context;

import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RatingPrompt extends Prompt.PromptAction {

    public final ProfilesActivity activity;

    public RatingPrompt(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(Prompt prompt) {
        ProfilesActivity profilesActivity = this.activity;
        Prompt.PromptType type = Prompt.PromptType.QUESTION;
        String title = profilesActivity.getString(R.string.question_how_about_a_rating_on_the_play_store);
        Prompt.PromptConfig promptConfig = new Prompt.PromptConfig(type, title);
        String label = this.activity.getString(R.string.action_no_thanks);
        // The primary action is the decline button, labelled no thanks.
        promptConfig.primaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt prompt) {
                prompt.removeHighlightCard();
                // -1 is stored instead of a real time.
                RatingPrompt.this.activity.settings.setRatingDateTime(-1L);
            }
        };
        promptConfig.primaryLabel = label;
        String label2 = this.activity.getString(R.string.action_ok_sure);
        promptConfig.secondaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt prompt) {
                Context context = RatingPrompt.this.activity;
                ReviewManager manager = ReviewManagerFactory.create(context);
                Task<ReviewInfo> task = manager.requestReviewFlow();
                // Runs when the review request completes, whether it succeeded or failed.
                OnCompleteListener<ReviewInfo> onReviewRequested = requestTask -> {
                    if (requestTask.isSuccessful()) {
                        ReviewInfo info = requestTask.getResult();
                        // Only failure of the launched flow is acted on; a successful flow is not
                        // acted on.
                        manager.launchReviewFlow(RatingPrompt.this.activity, info).addOnCompleteListener(flowTask -> {
                            if (!flowTask.isSuccessful()) {
                                ProfilesActivity.onInAppReviewFailed(RatingPrompt.this.activity);
                            }
                        });
                    } else {
                        ProfilesActivity.onInAppReviewFailed(RatingPrompt.this.activity);
                    }
                    // The card is removed and the time stored as soon as the request completes,
                    // even after a failure, without waiting for the launched flow to finish.
                    prompt.removeHighlightCard();
                    RatingPrompt.this.activity.settings.setRatingDateTimeToNow();
                };
                task.addOnCompleteListener(onReviewRequested);
            }
        };
        promptConfig.secondaryLabel = label2;
        // The activity shows the prompt built from this config.
        ProfilesActivity.showPrompt(profilesActivity, promptConfig);
    }

}
