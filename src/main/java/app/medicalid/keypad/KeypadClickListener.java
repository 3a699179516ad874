/*
 * Turns a tap on one keypad key into an edit of a text field: backspace drops the last character,
 * other keys append their value, and a disabled field ignores taps.
 */
package app.medicalid.keypad;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class KeypadClickListener implements View.OnClickListener {
    public EditText input;
    public KeypadKey key;

    public KeypadClickListener(TextInputLayout inputLayout, KeypadKey key) {
        this.input = inputLayout.getEditText();
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        KeypadKey pinKey = key;
        if (input.isEnabled()) {
            if (KeypadKey.KEY_BACKSPACE == pinKey) {
                String inputContent = input.getText().toString();
                // An empty field is left as it is, so substring never gets an end index of -1.
                if (!inputContent.isEmpty()) {
                    input.setText(inputContent.substring(0, inputContent.length() - 1));
                }
            } else {
                input.append(pinKey.value);
            }
        }
    }
}
