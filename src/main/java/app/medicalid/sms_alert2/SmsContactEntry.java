package app.medicalid.sms_alert2;

/**
 * Value object for a contact entry of the SMS alert.
 */
public class SmsContactEntry {
    /** Contact id. */
    public final long contactId;
    /** Contact display name. */
    public final String displayName;
    /** Phone number of the contact. */
    public final String phoneNumber;
    /** Number of phone numbers of the contact. */
    public final int numberCount;

    /**
     * Each entry holds a single phone number; numberCount records how many numbers the contact has
     * in total.
     */
    public SmsContactEntry(long contactId, String displayName, String phoneNumber, int nbPhoneNumbers) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.numberCount = nbPhoneNumbers;
    }
}
