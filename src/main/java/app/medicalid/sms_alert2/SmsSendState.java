package app.medicalid.sms_alert2;

/**
 * Enumeration for the states of the SMS sending process.
 */
public enum SmsSendState {
    /**
     * Reordering these constants changes their ordinal values.
     */
    CANCEL,
    COUNTING_DOWN,
    ACQUIRING_LOCATION,
    SENDING_SMS
}
