package app.textwatch;

import android.text.Editable;
import android.widget.EditText;

import app.database.ProfileRepository;
import medicalid.core.data.model.ContactSpanEntity;
import app.medicalid.profile.ui.ProfileViewModel;
import medicalid.core.text.ContactSpan;

import d.j.a.e.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves the text on every change and, after each change, every contact span in the whole text for
 * the profile.
 */
public final class SpanSavingTextWatcher extends EditTextWatcher {
  public SpanSavingTextWatcher(
      EditText editText,
      ProfileViewModel saver,
      p.g_2 valueListener,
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
    ContactSpan[] spans = editable.getSpans(0, editable.length(), ContactSpan.class);
    List<ContactSpanEntity> dbSpans = new ArrayList<>(spans.length);
    for (ContactSpan span : spans) {
      try {
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        ContactSpanEntity contactSpan = new ContactSpanEntity();
        contactSpan.setColumn(ContactSpanEntity.contactLookupKey, span.contactLookupKey);
        contactSpan.setColumn(ContactSpanEntity.name, span.contactName);
        contactSpan.setNumbers(span.contactNumbers);
        contactSpan.setColumn(ContactSpanEntity.spanStart, Integer.valueOf(spanStart));
        contactSpan.setColumn(ContactSpanEntity.spanEnd, Integer.valueOf(spanEnd));
        // Spans lacking a name or numbers are built but not saved.
        if (span.contactName != null && span.contactNumbers != null) {
          dbSpans.add(contactSpan);
        }
      } catch (Throwable throwable) {
        j.a.a_2.d.d(throwable);
      }
    }

    // spans are stored in the background for the current profile
    ProfileRepository repository = saver.repository;
    Long profileId = saver.profileId;
    // Runs on the repository executor, off the calling thread; dbSpans is not touched after
    // submission.
    repository.executor.submit(() -> repository.saveContactSpans(dbSpans, profileId));
    if (formatOnChange) {
      b.j.k.f.b_2.c(editText, 5);
    }
  }
}
