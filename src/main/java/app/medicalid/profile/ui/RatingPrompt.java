package app.medicalid.profile.ui;

import android.content.Context;

import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import d.e.a.d.a.e.c_2;
import d.e.a.d.a.e.e_2;
import d.e.a.d.a.e.g_2;
import d.e.a.d.a.g.a_2;
import d.e.a.d.a.g.n;
import d.e.a.d.a.g.r;

import java.util.concurrent.Executor;

/**
 * Shows a question card offering a store rating, with decline and accept actions.
 */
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
        promptConfig.primaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt prompt) {
                prompt.removeHighlightCard();
                // Declining stores -1 instead of a time.
                RatingPrompt.this.activity.settings.setRatingDateTime(-1L);
            }
        };
        promptConfig.primaryLabel = label;
        String label2 = this.activity.getString(R.string.action_ok_sure);
        promptConfig.secondaryAction = new Prompt.PromptAction() {
            @Override
            public void perform(Prompt prompt) {
                Context context = RatingPrompt.this.activity;
                PlayCoreDialogWrapperActivity.a(context);
                Context applicationContext = context.getApplicationContext();
                // The application context is used when available, otherwise the activity itself.
                c_2 manager = new c_2(new g_2(applicationContext != null ? applicationContext : context));
                g_2 helper = manager.a;
                Object[] objArr = new Object[1];
                objArr[0] = helper.b;
                g_2.c.b(4, "requestInAppReview (%s)", objArr);
                n request = new n<>();
                helper.a.a(new e_2(helper, request, request));
                r task = request.a;
                // Runs once the review request completes; a failed request or flow reports through
                // onInAppReviewFailed.
                a_2 onReviewRequested = requestTask -> {
                    if (requestTask.f()) {
                        ReviewInfo info = (ReviewInfo) requestTask.e();
                        manager.a(RatingPrompt.this.activity, info).b(flowTask -> {
                            if (!flowTask.f()) {
                                ProfilesActivity.onInAppReviewFailed(RatingPrompt.this.activity);
                            }
                        });
                    } else {
                        ProfilesActivity.onInAppReviewFailed(RatingPrompt.this.activity);
                    }
                    // The card is removed and the time recorded whatever the outcome, without
                    // waiting for the flow to finish.
                    prompt.removeHighlightCard();
                    RatingPrompt.this.activity.settings.setRatingDateTimeToNow();
                };
                Executor executor = d.e.a.d.a.g.e_2.a;
                task.b.a(new d.e.a.d.a.g.g_2<>(executor, onReviewRequested));
                task.d();
            }
        };
        promptConfig.secondaryLabel = label2;
        ProfilesActivity.showPrompt(profilesActivity, promptConfig);
    }

}
