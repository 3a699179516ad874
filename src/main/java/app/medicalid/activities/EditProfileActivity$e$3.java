/*
 * Loads the profile's contact spans and, once they arrive, finishes setting up the edit screen. It
 * fills the medical notes with the stored text and spans, attaches the field watchers, then
 * reapplies any saved instance state. The order matters: text set before watchFieldChanges does
 * not enter the cache. The saved notes and restoreCachedValues run after it, so restored values
 * flow back into the cache through the watchers.
 */
package app.medicalid.activities;

import android.content.Context;
import android.support.v4.app.j;

import app.medicalid.db.model.ContactSpan;
import app.medicalid.db.model.Profile;
import app.medicalid.fragments.ContactSpanLoader;

import com.google.common.a.h;

import java.util.List;

final class EditProfileActivity$e$3 extends ContactSpanLoader {

    final EditProfileActivity.ProfileLoaderCallbacks callbacks;
    final Profile profile;

    EditProfileActivity$e$3(EditProfileActivity.ProfileLoaderCallbacks callbacks,
            Context context, long profileId, Profile profile) {
        super(context, profileId);
        this.callbacks = callbacks;
        this.profile = profile;
    }

    @Override
    protected final j provideFragmentManager() {
        return callbacks.getActivity().c();
    }

    @Override
    protected final void onContactSpansLoaded(List<ContactSpan> results) {
        b.a.a_2.b("onLoadFinished");

        // Generate the spannable text from the medical notes
        String medicalNotes = profile.getMedicalNotes();
        b.a.a_2.b("medicalNotes=%s", medicalNotes);
        if (!h.a(medicalNotes)) {
            callbacks.setFieldText(callbacks.getActivity().medicalNotesView,
                    buildSpannedText(medicalNotes, results));
        }

        b.a.a_2.b("mSavedInstanceState=%s", callbacks.savedState);
        // Start watching all the fields that might change
        EditProfileActivity activity = callbacks.getActivity();
        activity.watchFieldChanges();

        // savedState is the bundle that onPostCreate passed as loader args. Its notes and its own
        // "contactSpans" list replace the stored ones.
        if (callbacks.savedState != null) {
            b.a.a_2.b("Restoring medical notes and contact spans");
            String savedMedicalNotes = callbacks.savedState.getString(Profile.MEDICAL_NOTES.d());
            b.a.a_2.b("Medical notes are '%s'", savedMedicalNotes);
            if (!h.a(savedMedicalNotes)) {
                callbacks.setFieldText(activity.medicalNotesView,
                        buildSpannedText(savedMedicalNotes,
                                callbacks.savedState.getParcelableArrayList("contactSpans")));
            }
        }

        callbacks.restoreCachedValues(callbacks.savedState);
    }
}
