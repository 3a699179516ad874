package app.medicalid.sms_alert2;

/**
 * Value object for a contact entry of the SMS alert.
 */
public class SmsContactEntry {
    /** Contact id. */
    public final long contactId;
    /** Phone number of the contact. */
    public final String phoneNumber;
    /** Text of the message. */
    public final String message;
    /** Number of the message, from which the sender derives its request codes. */
    public final int requestCode;

    /**
     * Each entry holds a single phone number with the message to send to it.
     */
    public SmsContactEntry(long contactId, String phoneNumber, String message, int requestCode) {
        this.contactId = contactId;
        this.phoneNumber = phoneNumber;
        this.message = message;
        this.requestCode = requestCode;
    }
}
