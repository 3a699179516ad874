/*
 * Supplies empty beforeTextChanged and afterTextChanged, so a subclass only has to implement
 * onTextChanged.
 */
package app.avatar;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class EmptyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
