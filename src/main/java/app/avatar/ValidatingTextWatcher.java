/*
 * Turns each edit of a text field into a saved profile value. After every change, afterTextChanged
 * passes the whole text to the subclass's parse and hands the result to settings.saveField under
 * preference. If parse throws ConversionException, nothing is saved and onValidationError receives
 * the exception.
 */
package app.avatar;

import android.text.Editable;
import android.text.TextWatcher;

import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.convert.error.ConversionException;

import java.io.Serializable;

public abstract class ValidatingTextWatcher<T extends Serializable> implements TextWatcher {

    public final ProfileViewModel settings;
    public final com.yahoo.squidb.sql.Property<T> preference;

    /**
     * Converts the whole current text; it throws ConversionException for input that can't become a
     * T.
     */
    public abstract T parse(CharSequence s) throws ConversionException;

    public ValidatingTextWatcher(ProfileViewModel settings, com.yahoo.squidb.sql.Property<T> preference) {
        this.settings = settings;
        this.preference = preference;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            T value = parse(s.toString());
            settings.saveField(preference, value);
        } catch (ConversionException ex) {
            onValidationError(ex);
        }
    }

    /**
     * Empty by default, so an invalid edit is silently ignored unless a subclass overrides this.
     */
    public void onValidationError(ConversionException ex) {

    }
}
