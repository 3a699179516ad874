/*
 * Keeps a profile's stored contact spans in step with an edited text field: after each edit it
 * extracts the ContactSpan objects from the editable text and saves them through the view model's
 * repository under the current profile id. The before and on-change callbacks only pass through to
 * EditTextWatcher.
 */
package app.medicalid.profile.watchers;

import android.text.Editable;
import android.widget.EditText;

import app.medicalid.db.model.ContactSpan;
import app.medicalid.profile.ProfileViewModel;
import app.medicalid.util.ContactSpans;

import com.yahoo.squidb.d.r;

import java.util.ArrayList;

public final class ContactAutoCompleteWatcher extends EditTextWatcher{


    public ContactAutoCompleteWatcher(EditText editText, ProfileViewModel vm, r.g property, boolean trim) {
        super(editText, vm, property, trim);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Spans are saved before the base class handles the edit, so the repository gets the spans
        // of the text as it stands after this change.
        ArrayList<ContactSpan> spans = ContactSpans.extractSpans(editable);
        viewModel.repository.saveContactSpans(viewModel.profileId, spans );
        super.afterTextChanged(editable);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }
}
