/*
 * Immutable record of a contact's lookup key, id and display name, plus the start and end of its
 * span in some text.
 */
package app.medicalid.util;

/**
 * Represents a contact together with its span position in a text.
 */
public final class ContactSpanStyle {

	public final long contactId;
	public final String contactLookupKey;
	public final String displayName;
	public final int spanEnd;
	public final int spanStart;

	/**
	 * Mind the argument order: the start index comes before the end index, while the fields are
	 * declared end first.
	 */
	public ContactSpanStyle(String lookupKey, long contactId, String displayName, int startIndex, int endIndex) {
		this.contactLookupKey = lookupKey;
		this.contactId = contactId;
		this.displayName = displayName;
		this.spanEnd = endIndex;
		this.spanStart = startIndex;
	}

	@Override
	public final String toString() {
		return "ContactSpanStyle{" +
				"contactId=" + contactId +
				", contactLookupKey='" + contactLookupKey + '\'' +
				", displayName='" + displayName + '\'' +
				", spanEnd=" + spanEnd +
				", spanStart=" + spanStart +
				'}';
	}
}
