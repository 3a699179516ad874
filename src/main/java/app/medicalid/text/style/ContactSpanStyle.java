/*
 * Immutable value pairing a contact's lookup key, id and display name with the start and end
 * offsets of a text span; toString prints every field.
 */
package app.medicalid.text.style;

public final class ContactSpanStyle {
    public final String contactLookupKey;
    public final long contactId;
    public final String displayName;
    public final int spanEnd;
    public final int spanStart;

    /**
     * Parameters take start before end, unlike the field order, so callers must pass spanStart
     * first.
     */
    public ContactSpanStyle(String contactLookupKey, long contactId, String displayName,
            int spanStart, int spanEnd) {
        this.contactLookupKey = contactLookupKey;
        this.contactId = contactId;
        this.displayName = displayName;
        this.spanEnd = spanEnd;
        this.spanStart = spanStart;
    }

    @Override
    public final String toString() {
        return "ContactSpanStyle{"
                + "contactId=" + contactId
                + ", contactLookupKey='" + contactLookupKey + '\''
                + ", displayName='" + displayName + '\''
                + ", spanEnd=" + spanEnd
                + ", spanStart=" + spanStart
                + '}';
    }
}
