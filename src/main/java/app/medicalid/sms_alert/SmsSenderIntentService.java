/*
 * Sends one SMS per received intent: it reads contact id, number, text and request code extras,
 * splits the text to fit SMS size limits and sends the parts as one multipart message. Each part
 * gets its own one-shot pending intent that broadcasts SMS_SENT_ACTION with the contact id, number
 * and part count.
 */
package app.medicalid.sms_alert;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import timber.log.Timber;

import java.util.ArrayList;

public class SmsSenderIntentService extends IntentService {
    public final static String SMS_SENT_ACTION = "app.medicalid.SMS_SENT";

    public final static String CONTACT_ID = "CONTACT_ID";
    public final static String PHONE_NUMBER = "PHONE_NUMER";
    public final static String MESSAGE = "MESSAGE";
    public final static String REQUEST_CODE = "REQUEST_CODE";

    public final SmsManager smsManager = SmsManager.getDefault();

    public SmsSenderIntentService() {
        super("SmsSenderIntentService");
    }

    @Override
    public void onHandleIntent(Intent sendIntent) {
        // -1 when the intent carries no contact id.
        long contactId = sendIntent.getLongExtra(CONTACT_ID, -1);

        final String messageContent = sendIntent.getStringExtra(MESSAGE);
        final String recipientPhoneNumber = sendIntent.getStringExtra(PHONE_NUMBER);

        int requestCode = sendIntent.getIntExtra(REQUEST_CODE, 0);

        Timber.d("Sending SMS to number %s", recipientPhoneNumber);

        ArrayList<String> messageParts = smsManager.divideMessage(messageContent);
        int messageCount = messageParts.size();

        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>(messageCount);

        Intent broadcastIntent = new Intent(SMS_SENT_ACTION)
                .putExtra(CONTACT_ID, contactId)
                .putExtra(PHONE_NUMBER, recipientPhoneNumber)
                .putExtra("MESSAGE_PARTS", messageCount);

        // Pending intents with equal intents and request codes are treated as the same one, so
        // each part needs its own code: request code 2 with three parts gives 200, 201 and 202;
        // codes stay distinct while a message splits into fewer than 100 parts.
        for (int i = 0; i < messageCount; ++i)
            sentPendingIntents.add(PendingIntent.getBroadcast(this, requestCode * 100 + i,
                    broadcastIntent, PendingIntent.FLAG_ONE_SHOT));

        try {
            smsManager.sendMultipartTextMessage(recipientPhoneNumber, null, messageParts,
                    sentPendingIntents, null);
        } catch (Exception e) {
            // A failed send is only logged; no exception leaves the service.
            Timber.e(e);
            Timber.e(e);
        }
    }
}
