/*
 * Marks an EditText with an error while its text is not a phone number by Android's
 * Patterns.PHONE, and clears the error once the text matches.
 */
package app.medicalid.settings.listeners;

import android.widget.EditText;

import app.medicalid.R;
import app.medicalid.settings.fragments.AlertsPreferenceFragment;

import app.avatar.EmptyTextWatcher;
import android.util.Patterns;

/**
 * Adds a listener to an EditText view to validate
 * phone numbers.
 */
public class PhoneNumberTextWatcher extends EmptyTextWatcher {

    public final AlertsPreferenceFragment fragment;
    public final EditText input;

    public PhoneNumberTextWatcher(AlertsPreferenceFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String contactText = s.toString();
        String error = null;
        // matches() needs the whole text to fit the pattern, so an empty field also fails and
        // shows the error.
        if (!Patterns.PHONE.matcher(contactText).matches()) {
            error = fragment.getActivity().getString(R.string.invalid_phone_number);
        }
        // A null error clears any message shown before.
        input.setError(error);
    }
}
