/*
 * Sends one text message per queued intent: reads contact id, number, text and a request code from
 * the extras, splits the text into SMS-sized parts and sends them together, with one
 * sent-broadcast PendingIntent per part carrying the contact, number and part count.
 */
package app.medicalid.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import b.a.a_2;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * An asynchronous service that sends text messages to contacts.
 */
public class SmsSenderIntentService extends IntentService {
    public static final String CONTACT_ID = "CONTACT_ID";
    public static final String PHONE_NUMER = "PHONE_NUMER";
    public static final String MESSAGE = "MESSAGE";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    private final SmsManager smsManager;

    public SmsSenderIntentService() {
        super(SmsSenderIntentService.class.getSimpleName());

        // Obtained once in the constructor and reused by every onHandleIntent call of this
        // instance.
        smsManager = SmsManager.getDefault();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing contact id reads as -1 and a missing request code as 0.
        long contactId = intent.getLongExtra(CONTACT_ID, -1);
        String message = intent.getStringExtra(MESSAGE);
        String phoneNumber = intent.getStringExtra(PHONE_NUMER);
        int requestCode = intent.getIntExtra(REQUEST_CODE, 0);

        a_2.b("Sending SMS to number %s", phoneNumber);

        // Split the message into multiple parts.
        ArrayList<String> parts = smsManager.divideMessage(message);
        final int partsCount = parts.size();

        // Create the Pending Intents.
        final Intent smsSentIntent = new Intent("app.medicalid.SMS_SENT");
        smsSentIntent.putExtra(CONTACT_ID, contactId);
        smsSentIntent.putExtra(PHONE_NUMER, phoneNumber);
        smsSentIntent.putExtra("MESSAGE_PARTS", partsCount);

        ArrayList<PendingIntent> pendingIntents = new ArrayList<>(partsCount);
        for (int i = 0; i < partsCount; i++) {
            // Each part gets request code requestCode*100+i, so the PendingIntents stay distinct:
            // request code 3 with three parts gives 300, 301 and 302, each usable once.
            pendingIntents.add(PendingIntent.getBroadcast(this, requestCode * 100 + i,
                    smsSentIntent, PendingIntent.FLAG_ONE_SHOT));
        }

        try {
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                    pendingIntents, null);
        } catch (Exception e) {
            // Any exception from the send is logged to Crashlytics and swallowed, so the service
            // moves on to the next intent.
            Crashlytics.logException(e);
        }
    }
}
