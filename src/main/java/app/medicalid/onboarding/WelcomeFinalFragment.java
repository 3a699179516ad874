/*
 * Base for onboarding pages that end onboarding by opening a profile. It gets or creates the first
 * profile id off the main thread, then launches the profiles list with the profile editor on top
 * of it. Subclasses call loadFirstProfileId once their own conditions are met. The view model is
 * created in onCreate and must exist before that call.
 */
package app.medicalid.onboarding;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;

import app.database.ProfileRepository;
import app.medicalid.profile.EditProfileActivity;
import app.medicalid.profile.ProfilesActivity;
import app.medicalid.profile.ui.ProfileViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import timber.log.Timber;

public abstract class WelcomeFinalFragment extends WelcomeFragment {

    public ProfileViewModel viewModel;

    /**
     * Must run after the view exists, because the observer is tied to the view lifecycle and is
     * dropped when the view is destroyed. The repository fills the LiveData from its executor, and
     * an observer added after the value is set still receives it once it is active.
     */
    public void loadFirstProfileId() {
        ProfileRepository profileRepository = viewModel.repository;

        MutableLiveData<Long> profileIdLiveData = new MutableLiveData<>();
        profileRepository.executor.submit(() -> {
            profileRepository.createFirstProfileIfNone(profileIdLiveData);
        });
        profileIdLiveData.observe(getViewLifecycleOwner(), (Observer<Long>) this::navigateToProfile);
    }

    public void navigateToProfile(Long profileId) {
        // A null id opens only the profiles list, with no editor.
        if (profileId == null) {
            Intent intent = new Intent(getContext(), ProfilesActivity.class);
            startActivity(intent);
            return;
        }

        // Builds a back stack so that leaving the editor returns to the profiles list; the list's
        // manifest parents are added as well.
        TaskStackBuilder builder = TaskStackBuilder.create(getContext());

        final Intent intent1 = new Intent(getContext(), ProfilesActivity.class);
        builder.addNextIntentWithParentStack(intent1);

        final Intent intent2 = new Intent(getContext(), EditProfileActivity.class);
        intent2.putExtra("profileId", profileId.longValue());
        builder.addNextIntent(intent2);

        try {
            // Sending the PendingIntent starts the whole stack at once. A cancelled intent is only
            // logged, and nothing opens.
            builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    .send();
        } catch (PendingIntent.CanceledException exception) {
            Timber.e(exception);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    }

}
