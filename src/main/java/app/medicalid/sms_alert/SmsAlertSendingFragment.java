/*
 * Runs the sending stage of an SMS alert: it fills a message template with location and profile
 * data, queues one message for each phone number of each alert contact, and hands messages to
 * SmsSenderIntentService for delivery. onCreate reads the contacts, template and location estimate
 * from the fragment arguments, fills the contacts adapter, registers the send-result receiver and
 * loads the default profile; queueMessages runs once that profile arrives. onCreateView binds the
 * progress bar, list, result image and status text that the receiver later updates. When the
 * receiver reports completion, the progress bar is hidden, an icon and text for full, partial or
 * no delivery are shown, and the stage listener is told that SENDING_SMS has finished.
 */
package app.medicalid.sms_alert;

import app.medicalid.util.MedicalIdUtils;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.medicalid.sms_alert2.ContactsAdapter;
import app.medicalid.sms_alert2.SmsContactEntry;
import app.medicalid.sms_alert2.SmsResultReceiver;
import app.medicalid.sms_alert2.SmsSendState;
import app.avatar.ContactList;
import app.avatar.CoordinateFormatter;
import app.avatar.Placeholder;
import app.database.ProfileRepository;
import app.medicalid.db.AlertContact;
import app.medicalid.db.Profile;
import app.medicalid.location.LocationEstimate;
import app.medicalid.profile.ui.ProfileViewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsAlertSendingFragment extends SmsAlertStageListenerFragment {
    /**
     * Alert contacts from the arguments; its phoneNumberCount is the expected number of messages,
     * used for the status text and the receiver total.
     */
    public ContactList contacts;
    public String messageTemplate;
    public LocationEstimate locationEstimate;

    public ImageView resultImage;
    public TextView statusText;
    public ProgressBar progressBar;

    public ContactsAdapter messageAdapter;
    /**
     * One entry per phone number, filled by queueMessages; only its first entry is removed and
     * sent there.
     */
    public LinkedList<SmsContactEntry> pendingMessages;
    public SmsResultReceiver resultReceiver;

    /**
     * Picks the status string by whether a location is known, formats the sent and total counts
     * into it and renders it as HTML; onCreateView calls it with 0 sent.
     */
    public final Spanned buildStatusText(LocationEstimate locationEstimate, int sentMessages, int totalMessages) {
        final int statusTextId;

        if (locationEstimate.location != null) {
            statusTextId = R.string.alert_sms_forwarding_status;
        } else {
            statusTextId = R.string.alert_sms_forwarding_status_without_location_data;
        }

        return MedicalIdUtils.fromHtml(getString(statusTextId, sentMessages, totalMessages));
    }

    public void queueMessages(Profile profile) {
        // Works on a local copy, so the messageTemplate field keeps its placeholders.
        String messageTemplate = this.messageTemplate;

        Address address = locationEstimate.address;
        Location location = locationEstimate.location;

        for (Placeholder placeholder : Placeholder.values()) {
            if (messageTemplate.contains(placeholder.value)) {
                // Default text, kept when the needed address or location is missing.
                String replacement = getString(R.string.undefined);

                switch (placeholder) {
                    case PLACEHOLDER_ADDRESS:
                        if (address != null) {
                            replacement = MedicalIdUtils.formatAddress(address);
                        }
                        break;
                    case PLACEHOLDER_ALTITUDE:
                        if (location != null) {
                            // Altitude rounded to a whole number, for example 12.6 becomes "13".
                            replacement = Integer.toString((int)Math.round(location.getAltitude()));
                        }
                        break;
                    case PLACEHOLDER_COORDINATES_LINK:
                        if (location != null) {
                            // Builds a map query from the raw latitude and longitude.
                            replacement = "maps.google.com/?q=" + location.getLatitude() + "," + location.getLongitude();
                        }
                        break;
                    case PLACEHOLDER_COORDINATES:
                        if (location != null) {
                            replacement = CoordinateFormatter.formatLocation(location);
                        }
                        break;
                    case PLACEHOLDER_FIRSTNAME:
                        // The name getters may return null, in which case the check below leaves
                        // the placeholder in the text.
                        replacement = profile.getFirstName();
                        break;
                    case PLACEHOLDER_LASTNAME:
                        replacement = profile.getLastName();
                        break;
                }

                // Pattern.quote and Matcher.quoteReplacement make both sides literal, so a $ or \
                // in a name or address is not read as regex syntax; every occurrence is replaced.
                if (replacement != null) messageTemplate = messageTemplate.replaceAll(Pattern.quote(placeholder.value), Matcher.quoteReplacement(replacement));
            }
        }

        // Running index across all numbers of all contacts: contact A with two numbers and B with
        // one get 0, 1 and 2, which the service uses as request codes.
        int messageId = 0;

        for (AlertContact contact : contacts) {
            List<String> contactPhones = contact.getNumbers();

            for (String recipientPhoneNumber : contactPhones) {
                SmsContactEntry sms = new SmsContactEntry(contact.getRowId(),
                        recipientPhoneNumber,
                        messageTemplate,
                        messageId);

                pendingMessages.add(sms);
                messageId += 1;
            }
        }

        // At least one number must be queued, since removeFirst throws NoSuchElementException on
        // an empty list.
        sendMessage(pendingMessages.removeFirst());
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            contacts = arguments.getParcelable("ALERT_CONTACTS_KEY");
            messageTemplate = arguments.getString("ALERT_MESSAGE_TEMPLATE_KEY");
            locationEstimate = arguments.getParcelable("LOCATION_ESTIMATE_KEY");

            // An empty estimate lets buildStatusText and queueMessages read address and location
            // without null checks on the estimate itself.
            if (locationEstimate == null) {
                locationEstimate = new LocationEstimate(null, null);
            }
        }

        // The adapter is filled before any view exists; onCreateView attaches it to the list.
        messageAdapter = new ContactsAdapter(requireContext());
        messageAdapter.contacts.clear();
        messageAdapter.contacts.addAll(contacts);
        // Notify the adapter's observers that the data changed
        messageAdapter.notifyDataSetChanged();

        pendingMessages = new LinkedList<>();
        //noinspection ConstantConditions
        resultReceiver = new SmsSentReceiver(contacts.phoneNumberCount) {
            @Override
            public void onSendComplete(int messagesDelivered) {
                // getString and getResources need an attached fragment, so a result arriving after
                // detach is dropped.
                if (!isAdded()) {
                    return;
                }

                int resultImageFileId;
                String statusText;

                // With 3 numbers: 0 delivered shows the failure text and red icon, 3 shows success
                // and green, 2 shows the plural text with 2 and the amber icon.
                if (messagesDelivered == 0) {
                    statusText = getString(R.string.alert_sms_forwarding_failed);
                    resultImageFileId = R.drawable.ic_error_red_36dp;
                } else if (messagesDelivered == contacts.phoneNumberCount) {
                    statusText = getString(R.string.alert_sms_forwarding_succeeded);
                    resultImageFileId = R.drawable.ic_success_green_36dp;
                } else {
                    statusText = getResources().getQuantityString(R.plurals.alert_sms_forwarding_mitigated, messagesDelivered, messagesDelivered);
                    resultImageFileId = R.drawable.ic_warning_amber_36dp;
                }

                progressBar.setVisibility(View.GONE);

                resultImage.setImageResource(resultImageFileId);
                resultImage.setVisibility(View.VISIBLE);

                SmsAlertSendingFragment.this.statusText.setText(MedicalIdUtils.fromHtml(statusText));

                ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.SENDING_SMS);
            }
        };
        // Listens for the action that the service's per-part pending intents broadcast.
        requireContext().registerReceiver(resultReceiver, new IntentFilter(SmsSenderIntentService.SMS_SENT_ACTION));

        ProfileRepository profileRepository = new ViewModelProvider(this).get(ProfileViewModel.class).repository;

        MutableLiveData<Profile> defaultProfile = new MutableLiveData<>();
        // The default profile is fetched on the repository executor, off the main thread.
        profileRepository.executor.execute(() -> profileRepository.getDefaultProfile(defaultProfile));
        // Bound to this fragment's lifecycle; queueMessages runs with the profile once
        // defaultProfile gets a value.
        defaultProfile.observe(this, (Observer<Profile>) this::queueMessages);
    }

    /**
     * The result receiver of this fragment: SmsResultReceiver reaches the views and the queue
     * through fragment.
     */
    public abstract class SmsSentReceiver extends SmsResultReceiver {
        /**
         * The enclosing fragment instance.
         */
        public final SmsAlertSendingFragment fragment = SmsAlertSendingFragment.this;

        public SmsSentReceiver(int totalParts) {
            super(totalParts);
        }
    }

    /**
     * Copies the entry's contact id, number, text and request code into extras; the IntentService
     * handles each intent on its worker thread.
     */
    public final void sendMessage(SmsContactEntry sms) {
        Intent sendIntent = new Intent(requireContext(), SmsSenderIntentService.class);
        sendIntent.putExtra(SmsSenderIntentService.CONTACT_ID, sms.contactId);
        sendIntent.putExtra(SmsSenderIntentService.PHONE_NUMBER, sms.phoneNumber);
        sendIntent.putExtra(SmsSenderIntentService.MESSAGE, sms.message);
        sendIntent.putExtra(SmsSenderIntentService.REQUEST_CODE, sms.requestCode);
        requireContext().startService(sendIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_alert_sending_fragment, container, false);

        progressBar = view.findViewById(R.id.progress_bar);

        // Tints the spinner white; the null check covers a bar with no indeterminate drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            //noinspection deprecation
            drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.md_white_1000), PorterDuff.Mode.SRC_IN);
        }

        RecyclerView smsForwardingListView = view.findViewById(R.id.sms_forwarding_listview);
        smsForwardingListView.setLayoutManager(new LinearLayoutManager(requireContext()));
        smsForwardingListView.setAdapter(messageAdapter);

        resultImage = view.findViewById(R.id.sms_forwarding_result_imageview);
        statusText = view.findViewById(R.id.sms_forwarding_progress);
        // Starts at 0 sent out of the total number of phone numbers.
        statusText.setText(buildStatusText(locationEstimate, 0, contacts.phoneNumberCount));

        return view;
    }

    /**
     * Registration is paired with onCreate, so send results broadcast while paused are still
     * received here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultReceiver != null) {
            requireContext().unregisterReceiver(resultReceiver);
        }
    }
}
