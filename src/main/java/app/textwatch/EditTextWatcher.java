/*
 * Mirrors every edit of an EditText into the view model. Each change saves the whole current text
 * under the given property. When formatOnChange is set, the text is then rescanned for web links
 * and phone numbers.
 */
package app.textwatch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.medicalid.profile.ui.ProfileViewModel;

import com.yahoo.squidb.sql.Property;

public class EditTextWatcher implements TextWatcher {
  public final boolean formatOnChange;
  public final Property.StringProperty valueListener;
  public final EditText editText;
  public final ProfileViewModel saver;

  public EditTextWatcher(
      EditText editText,
      ProfileViewModel saver,
      Property.StringProperty valueListener,
      boolean formatOnChange) {
    this.formatOnChange = formatOnChange;
    this.valueListener = valueListener;
    this.editText = editText;
    this.saver = saver;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Unused
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Saves the full text, not the changed slice, on every change, so the stored value always
    // equals the field.
    saver.saveField(valueListener, charSequence.toString());
  }

  @Override
  public void afterTextChanged(Editable editable) {
    if (formatOnChange) {
      // Runs after every edit, re-applying link spans to the whole text.
      androidx.core.text.util.LinkifyCompat.addLinks(editText, android.text.util.Linkify.WEB_URLS | android.text.util.Linkify.PHONE_NUMBERS);
    }
  }
}
