/*
 * Text watcher for profile fields holding plain strings: it hands the view model and property to
 * CustomTextWatcher and supplies the conversion from field text to a stored value.
 */
package app.medicalid.profile.watchers;

import app.medicalid.profile.ProfileViewModel;
import app.medicalid.util.CustomTextWatcher;

import com.yahoo.squidb.d.r;

import java.io.Serializable;

public class StringTextWatcher extends CustomTextWatcher {


    public StringTextWatcher(ProfileViewModel vm, r property) {
        super(vm, property);
    }

    @Override
    public final Serializable transform(CharSequence value) {
        // toString yields an immutable String, so spans and later edits to a mutable Editable do
        // not carry into the value.
        return value.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }



}
