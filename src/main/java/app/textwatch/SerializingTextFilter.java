/*
 * Uses the raw text as the parsed value for ValidatingTextWatcher.
 */
package app.textwatch;

import app.medicalid.profile.ui.ProfileViewModel;
import app.avatar.ValidatingTextWatcher;

import com.yahoo.squidb.sql.Property;

import java.io.Serializable;

public class SerializingTextFilter extends ValidatingTextWatcher {

  public SerializingTextFilter(ProfileViewModel saver, Property valueListener) {
    super(saver, valueListener);
  }

  @Override
  public Serializable parse(CharSequence charSequence) {
    // Returns the text unchanged, with no conversion or rejection.
    return charSequence.toString();
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Unused
  }
}
