package app.medicalid.util;

import android.text.Editable;
import android.text.TextWatcher;

import app.medicalid.profile.ProfileViewModel;
import app.medicalid.profile.measurement.converters.exceptions.TransformationException;

import com.yahoo.squidb.d.r;

import java.io.Serializable;

/**
 * Watches for changes in text fields and updates viewmodel
 * @param <T> Type of data to be transformed from text field
 */
public abstract class CustomTextWatcher<T extends Serializable> implements TextWatcher {

    /**
     * Used only as the key handed to updateProperty on every accepted edit.
     */
    private final ProfileViewModel viewModel;
    private final r<T> property;

    /**
     * Transforms text of type T and updates viewmodel with result
     * @param viewModel ProfileViewModel to update
     * @param property Profile property that the field represents
     */
    public CustomTextWatcher(ProfileViewModel viewModel, r<T> property) {
        this.viewModel = viewModel;
        this.property = property;
    }

    /**
     * Transforms CharSequence to T
     * @param text Text being passed to the view model
     * @return Transformed text
     * @throws TransformationException When the text cannot be transformed
     */
    protected abstract T transform(CharSequence text) throws TransformationException;

    /**
     * Allows child to display appropriate message
     */
    protected void onTransformFailed() { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    /**
     * Only the final text matters, so the other two callbacks stay empty. A failed transform
     * leaves the view model holding its last accepted value, and onTransformFailed is the only
     * signal. Unchecked exceptions from transform are not caught here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            // toString takes a snapshot, so later edits to the Editable don't change what gets
            // stored.
            T text = transform(s.toString());
            viewModel.updateProperty(property, text);
        } catch (TransformationException e) {
            onTransformFailed();
        }
    }
}
