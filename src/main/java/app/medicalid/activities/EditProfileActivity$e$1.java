/*
 * Opens the measurement editor for height when the height container is clicked, passing the
 * profile id and the type "height". Its request code 2001 is the one onActivityResult answers by
 * reloading the height views through MeasurementLoaderCallbacks.
 */
package app.medicalid.activities;

import android.content.Intent;
import android.view.View;

final class EditProfileActivity$e$1 implements View.OnClickListener {

    final EditProfileActivity.ProfileLoaderCallbacks callbacks;

    EditProfileActivity$e$1(EditProfileActivity.ProfileLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View view) {
            // Show the edit height activity, pass the current profile id
            Intent intent = new Intent(callbacks.getActivity().getBaseContext(),
                    EditMeasurementActivity.class);
            intent.putExtra("profileId", callbacks.getActivity().profileId);
            intent.putExtra("measurementType", "height");

            callbacks.getActivity().startActivityForResult(intent, 2001);
    }
}
