/*
 * Works like EditTextWatcher, but after each edit it also saves the contact markers in the text.
 * Each ContactSpan found is turned into a database row holding its lookup key, name, numbers and
 * current start and end offsets. The list is then submitted to the repository's executor for the
 * view model's profile. Linkifying follows when formatOnChange is set.
 */
package app.textwatch;

import android.text.Editable;
import android.widget.EditText;

import app.database.ProfileRepository;
import app.medicalid.profile.ui.ProfileViewModel;
import app.avatar.ContactSpan;

import com.yahoo.squidb.sql.Property;

import java.util.ArrayList;
import java.util.List;

public final class SpanSavingTextWatcher extends EditTextWatcher {
  public SpanSavingTextWatcher(
      EditText editText,
      ProfileViewModel saver,
      Property.StringProperty valueListener,
      boolean formatOnChange) {
    super(editText, saver, valueListener, formatOnChange);
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    saver.saveField(valueListener, charSequence.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Unused
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Collects spans over the whole text, so offsets saved below reflect positions after this
    // edit.
    ContactSpan[] spans = editable.getSpans(0, editable.length(), ContactSpan.class);
    List<app.medicalid.db.ContactSpan> dbSpans = new ArrayList<>(spans.length);
    for (ContactSpan span : spans) {
      try {
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        app.medicalid.db.ContactSpan contactSpan = new app.medicalid.db.ContactSpan();
        contactSpan.set(app.medicalid.db.ContactSpan.contactLookupKey, span.contactLookupKey);
        contactSpan.set(app.medicalid.db.ContactSpan.name, span.contactName);
        contactSpan.setNumbers(span.contactNumbers);
        contactSpan.set(app.medicalid.db.ContactSpan.spanStart, Integer.valueOf(spanStart));
        contactSpan.set(app.medicalid.db.ContactSpan.spanEnd, Integer.valueOf(spanEnd));
        // The row is built for every span, but only spans with both a name and numbers are kept;
        // the rest are dropped.
        if (span.contactName != null && span.contactNumbers != null) {
          dbSpans.add(contactSpan);
        }
      } catch (Throwable throwable) {
        // A failure on one span is logged and skipped; the remaining spans are still saved.
        timber.log.Timber.e(throwable);
      }
    }

    // spans are stored in the background for the current profile
    ProfileRepository repository = saver.repository;
    // Read now, on the calling thread, so the task saves against the profile current at this edit.
    Long profileId = saver.profileId;
    // Saving runs off the calling thread. An edit with no contact spans still submits an empty
    // list.
    repository.executor.submit(() -> repository.saveContacts(dbSpans, profileId));
    if (formatOnChange) {
      androidx.core.text.util.LinkifyCompat.addLinks(editText, android.text.util.Linkify.WEB_URLS | android.text.util.Linkify.PHONE_NUMBERS);
    }
  }
}
