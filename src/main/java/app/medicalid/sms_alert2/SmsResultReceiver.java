/*
 * Collects SMS sent results per contact and phone number, merging the parts of a multi-part
 * message in one MessagePartsTracker until all its parts arrive. Each finished message updates the
 * hosting fragment's status text and that number's status icon in ContactsAdapter. It then sends
 * the next queued message, so messages go out one after another. When as many messages have
 * finished as totalParts, onSendComplete receives the success count two seconds later.
 */
package app.medicalid.sms_alert2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import app.medicalid.R;
import app.medicalid.sms_alert.SmsAlertSendingFragment;

import java.util.Map;

/**
 * BroadcastReceiver implementation that listens for the results of
 * sending the SMS messages.
 *
 * The receiver handles multi-part messages and fails if <b>any</b>
 * of the parts fails.
 *
 * Adds to a success counter for successful sends and for dispatching
 * the next message.
 */
public abstract class SmsResultReceiver extends BroadcastReceiver {

    public final int totalParts;
    /**
     * Counts messages whose parts all succeeded; this count is handed to onSendComplete.
     */
    public int successCount;
    /** For tracking all SMS sent. */
    public final Map<String, Boolean> sentStatusByKey;
    public final Map<String, MessagePartsTracker> partsByKey;

    public SmsResultReceiver(int totalParts) {
        this.totalParts = totalParts;
        sentStatusByKey = new ArrayMap<>(totalParts);
        partsByKey = new ArrayMap<>(totalParts);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int resultCode = getResultCode();
        long contactId = intent.getLongExtra("CONTACT_ID", -1);
        String phoneNumber = intent.getStringExtra("PHONE_NUMER");
        int partsLabel = intent.getIntExtra("MESSAGE_PARTS", 1);
        // Results for one number share this key, for example "7-555"; a missing CONTACT_ID gives
        // "-1-555".
        String contactKey = contactId + "-" + phoneNumber;
        MessagePartsTracker parts = partsByKey.get(contactKey);
        if (parts == null) {
            MessagePartsTracker newParts = new MessagePartsTracker(partsLabel, resultCode);
            partsByKey.put(contactKey, newParts);
            parts = newParts;
        } else {
            parts.receivedParts++;
            // One failed part fails the whole message, because false stays false under &= for
            // every later part.
            parts.success &= (resultCode == Activity.RESULT_OK);
        }
        // A three-part message finishes on its third result; a single-part message finishes on its
        // first.
        if (parts.receivedParts == parts.expectedParts) {
            if (parts.success) {
                successCount++;
            }
            sentStatusByKey.put(contactKey, parts.success);
            int size = sentStatusByKey.size();
            boolean success = parts.success;
            // This cast throws unless the receiver is an SmsAlertSendingFragment.SmsSentReceiver.
            SmsAlertSendingFragment fragment = ((SmsAlertSendingFragment.SmsSentReceiver) this).fragment;
            // size is the number of finished messages, passed alongside the fragment's total count
            // of phone numbers.
            fragment.statusText.setText(fragment.buildStatusText(fragment.locationEstimate, size, fragment.contacts.phoneNumberCount));
            ContactsAdapter adapter = fragment.messageAdapter;
            String statusKey = contactId + "-" + phoneNumber;
            ImageView statusView = adapter.photoViewsByKey.get(statusKey);
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageDrawable(ContextCompat.getDrawable(adapter.context, success ? R.drawable.ic_success_green_36dp : R.drawable.ic_error_red_36dp));
            }
            // Dispatch the next queued message.
            if (!fragment.pendingMessages.isEmpty()) {
                fragment.sendMessage(fragment.pendingMessages.removeFirst());
            }
        }
        // This check runs on every result. Any result that arrives after all keys are in schedules
        // onSendComplete again.
        if (sentStatusByKey.size() == totalParts) {
            // new Handler() uses the looper of the thread running onReceive.
            new Handler().postDelayed(() -> onSendComplete(successCount), 2000);
        }
    }

    public abstract void onSendComplete(int successCount);
}
