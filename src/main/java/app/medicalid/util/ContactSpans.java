package app.medicalid.util;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class ContactSpans {

	private ContactSpans() { }

	/**
	 * Build spanned text based on list of contact spans
	 * (with clickable spans added based on a builder)
	 *
	 * @param context         Context
	 * @param fragmentManager Fragment manager
	 * @param text            Plain text
	 * @param spans           Contact spans
	 * @return Spanned text
	 */
	public static Spannable buildSpannedText(Context context, FragmentManager fragmentManager, CharSequence text, List<app.medicalid.db.model.ContactSpan> spans) {
		final SpannableStringBuilder parsed = new SpannableStringBuilder();
		// Null text gives an empty result, and null or empty spans give a plain copy of the text.
		if (text == null) {
			return parsed;
		}
		parsed.append(text);

		if (spans == null || spans.isEmpty()) {
			return parsed;
		}

		// The first failing span, e.g. one whose stored range exceeds the text, is logged and ends
		// the loop; spans already set are kept.
		try {
			for (app.medicalid.db.model.ContactSpan span : spans) {
				ContactSpan clickableSpan = new ContactSpan(fragmentManager, span.getContactLookupKey(), span.getName(), span.getNumbers(), Contact.getPhotoUriIfPermitted(context, span.getContactLookupKey()));

				// Spans without a name or with no numbers are left as plain text.
				if (clickableSpan.contactName != null && clickableSpan.contactNumbers != null && !clickableSpan.contactNumbers.isEmpty()) {
					parsed.setSpan(clickableSpan,
							span.a(app.medicalid.db.model.ContactSpan.SPAN_START).intValue(),
							span.a(app.medicalid.db.model.ContactSpan.SPAN_END).intValue(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Throwable t) {
			Crashlytics.logException(t);
		}

		return parsed;
	}

	/**
	 * Extract contact model objects from spanned text, based on
	 * existing clickable spans in it.
	 *
	 * @param spanned Spanned text
	 * @return List of contact model objects (one for each clickable span)
	 */
	public static ArrayList<app.medicalid.db.model.ContactSpan> extractSpans(Editable spanned) {
		// One model object per clickable ContactSpan found in the whole text.
		ContactSpan[] spans = spanned.getSpans(0, spanned.length(), ContactSpan.class);
		ArrayList<app.medicalid.db.model.ContactSpan> contactSpans = new ArrayList<>(spans.length);

		for (ContactSpan span : spans) {
			// Failures are caught per span, so one bad span drops only itself.
			try {
				final int startsAt = spanned.getSpanStart(span);
				final int endsAt = spanned.getSpanEnd(span);

				final app.medicalid.db.model.ContactSpan contactSpan = new app.medicalid.db.model.ContactSpan();
				contactSpan.a(app.medicalid.db.model.ContactSpan.CONTACT_LOOKUP_KEY, span.contactLookupKey);
				contactSpan.setName(span.contactName);
				contactSpan.setNumbers(span.contactNumbers);
				contactSpan.a(app.medicalid.db.model.ContactSpan.SPAN_START, startsAt);
				contactSpan.a(app.medicalid.db.model.ContactSpan.SPAN_END, endsAt);

				// Null name or numbers are dropped here; empty number lists are kept, though
				// buildSpannedText later skips them.
				if (span.contactName != null && span.contactNumbers != null) {
					contactSpans.add(contactSpan);
				}
			} catch (Throwable t) {
				Crashlytics.logException(t);
			}
		}

		return contactSpans;
	}
}
