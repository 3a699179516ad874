/*
 * Watches a PIN field and grants access once its whole text equals the expected value, after
 * turning the text green and clearing focus. Only onTextChanged does any work, rechecking on every
 * edit. Access goes through SecurityGuardActivity.grantAccess with the activity's access level and
 * return intent.
 */
package app.medicalid.keypad;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.medicalid.R;
import app.medicalid.security.SecurityGuardActivity;

import com.google.android.material.textfield.TextInputLayout;

public abstract class PinTextWatcher implements TextWatcher {

    public EditText input;
    public String expectedValue;

    public PinTextWatcher(TextInputLayout inputLayout, String value) {
        this.input = inputLayout.getEditText();
        this.expectedValue = value;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String inputText = charSequence.toString();
        if (inputText.isEmpty()) {
            input.setVisibility(View.VISIBLE);
        } else {
            input.setVisibility(View.VISIBLE);
            // Only a whole-text match counts: for an expected "1234", typing "12" or "12345"
            // grants nothing.
            if (inputText.equals(expectedValue)) {
                input.setTextColor(input.getResources().getColor(R.color.md_green_200));
                input.clearFocus();
                // Any subclass other than SecurityGuardActivity.AccessCodeWatcher makes this cast
                // throw.
                SecurityGuardActivity activity = ((SecurityGuardActivity.AccessCodeWatcher) this).activity;
                SecurityGuardActivity.grantAccess(activity, activity.accessLevel, activity.returnIntent);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
