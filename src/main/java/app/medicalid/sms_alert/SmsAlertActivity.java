/*
 * Runs one emergency SMS alert as a series of stages: a countdown, an optional location search,
 * and sending. onCreate builds the three stage fragments with arguments from AppSettings and
 * registers itself as their stageListener. It then loads the alert contacts on the store's
 * executor and starts location updates straight away, so location data is gathered during the
 * countdown. The countdown fragment is shown only after the contacts arrive. Each fragment reports
 * its end through onStageFinished or advanceStage, which chooses and posts the next fragment.
 * stateArgs is the sending fragment's argument Bundle, and it gathers the contact list and any
 * location estimate before that fragment is shown.
 */
package app.medicalid.sms_alert;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import app.medicalid.R;
import app.database.AlertContactStore;
import app.database.AppSettings;
import app.medicalid.db.AlertContact;
import app.medicalid.location.LocationEstimate;
import app.medicalid.location.LocationViewModel;
import app.medicalid.sms_alert2.SendStateListener;
import app.medicalid.sms_alert2.SmsAlertViewModel;
import app.medicalid.sms_alert2.SmsSendState;
import app.avatar.ContactList;
import app.avatar.Placeholder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

public class SmsAlertActivity extends AppCompatActivity implements SendStateListener
{
    public SmsAlertCountdownFragment countdownFragment;
    public SmsAlertLocationAcquisitionFragment locationFragment;
    public SmsAlertSendingFragment sendingFragment;

    public AppSettings settings;

    /**
     * The same Bundle object is given to sendingFragment as its arguments, so values put here
     * later still reach it.
     */
    public Bundle stateArgs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_alert_activity);
        MedicalIdUtils.setupActivity(this);

        // The settings are read once here; advanceStage reads the alert message again when the
        // countdown ends.
        settings = new AppSettings(this.getApplicationContext());

        // set initial stage
        final Bundle args = new Bundle();
        // args also gets HAS_ALERT_CONTACTS_KEY later, in onContactsLoaded, which works because
        // the same Bundle object is held by the countdown fragment.
        args.putInt("COUNTDOWN_INITIAL_VALUE_KEY", settings.getAlertCountdownDelayMillis());
        args.putString("EMERGENCY_NUMBER_KEY", settings.getEmergencyNumber());
        countdownFragment = new SmsAlertCountdownFragment();
        countdownFragment.setArguments(args);
        countdownFragment.stageListener = this; // receives the stage-ending events

        // populate args for location acquisition fragment
        final Bundle args1 = new Bundle();
        args1.putInt(
                "ACQUISITION_TIMEOUT_ARGUMENT",
                settings.getLocationMaxAcquisitionTimeoutMillis()
        );
        locationFragment = new SmsAlertLocationAcquisitionFragment();
        locationFragment.setArguments(args1);
        locationFragment.stageListener = this;

        // final stage of the alert process
        stateArgs = new Bundle();
        stateArgs.putString("ALERT_MESSAGE_TEMPLATE_KEY", settings.getAlertMessage());
        sendingFragment = new SmsAlertSendingFragment();
        sendingFragment.setArguments(stateArgs);
        sendingFragment.stageListener = this;

        // load the alert contacts on the store's executor
        AlertContactStore contactStore = new ViewModelProvider(this).get(SmsAlertViewModel.class).contactRepository;
        MutableLiveData<ContactList> contactsData = new MutableLiveData<>();
        contactStore.executor.execute(() -> contactStore.loadAlerts(contactsData));
        contactsData.observe(
                this,
                (Observer<ContactList>) contacts -> onContactsLoaded(args, savedInstanceState, contacts)
        );

        LocationViewModel model = new ViewModelProvider(this).get(LocationViewModel.class);
        // Started in onCreate so updates arrive during the countdown. The LocationViewModel is
        // scoped to this activity, and the location fragment retrieves that same instance through
        // requireActivity().
        model.startLocationUpdates(5000, 4, settings.getLocationMaxAcquisitionTimeoutMillis());
    }

    /**
     * hasContacts is taken before the fallback is added, so the flag reports the stored list. For
     * example, with no stored contacts the list sent on holds one entry, the emergency number with
     * row id -1, while the flag stays false so the countdown shows the no-contact description.
     */
    public void onContactsLoaded(Bundle args, Bundle savedInstanceState, ContactList contacts)
    {
        boolean hasContacts = !contacts.isEmpty();
        if (!hasContacts)
        {
            // no alert contacts: fall back to the emergency number
            AlertContact contact = new AlertContact();

            contact.setRowId(-1L);
            contact.set(AlertContact.contactId, -1L);
            contact.set(AlertContact.name, getString(R.string.pref_title_emergency_number));
            contact.addNumber(settings.getEmergencyNumber());
            contacts.add(contact);
        }

        args.putBoolean("HAS_ALERT_CONTACTS_KEY", hasContacts);
        stateArgs.putParcelable(
                "ALERT_CONTACTS_KEY",
                contacts
        );

        // On recreation the fragment manager restores the fragment stack itself, so the countdown
        // is committed only on a fresh start.
        if (savedInstanceState == null)
        {
            // initial commit of our fragment stack
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, countdownFragment)
                    .commit();
        }
    }

    /**
     * The replace is posted to the calling thread's Handler, so it runs after the current callback
     * has returned, instead of during a fragment's own observer or click handler.
     */
    public final void showStage(final SmsAlertStageListenerFragment fragment)
    {
        new Handler().post(() ->
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.container,
                        fragment
                ).commit()
        );
    }

    /**
     * stage is the stage that just ended. ACQUIRING_LOCATION merges stateChanges and moves to
     * sending. COUNTING_DOWN moves to location or to sending. SENDING_SMS closes the activity after 5
     * seconds. CANCEL closes it at once.
     */
    public void advanceStage(SmsSendState stage, final Bundle stateChanges)
    {
        switch (stage)
        {
            // stateChanges may hold LOCATION_ESTIMATE_KEY from onLocationUpdate; the empty Bundle
            // passed by onStageFinished leaves stateArgs unchanged.
            case ACQUIRING_LOCATION:
                stateArgs.putAll(stateChanges);
                showStage(sendingFragment);
                break;

            case COUNTING_DOWN:
                final String messageTemplate = settings.getAlertMessage();

                // a location is only worth acquiring when the message uses a location placeholder
                boolean isLocationNeeded = messageTemplate.contains(
                        Placeholder.PLACEHOLDER_ADDRESS.value)
                        || messageTemplate.contains(Placeholder.PLACEHOLDER_ALTITUDE.value)
                        || messageTemplate.contains(
                        Placeholder.PLACEHOLDER_COORDINATES_LINK.value)
                        || messageTemplate.contains(Placeholder.PLACEHOLDER_COORDINATES.value);

                // When the template needs no location, or location is off or permission is
                // missing, control falls through to the empty estimate below.
                if (isLocationNeeded)
                {
                    // here we check the location settings of the device to see if the activity
                    // should query a location update or keep going and send the alert
                    Context applicationContext = getApplicationContext();
                    boolean isLocationEnabled;
                    try
                    {
                        // A LOCATION_MODE of anything but LOCATION_MODE_OFF counts as enabled; a
                        // missing setting is treated as disabled.
                        isLocationEnabled = Settings.Secure.getInt(
                                applicationContext.getContentResolver(),
                                Settings.Secure.LOCATION_MODE
                        ) != Settings.Secure.LOCATION_MODE_OFF;
                    }
                    catch (Settings.SettingNotFoundException e)
                    {
                        isLocationEnabled = false;
                    }

                    if (isLocationEnabled && MedicalIdUtils.hasLocationPermission(getApplicationContext()))
                    {
                        showStage(locationFragment);
                        // Leaves the switch here, so the location stage never gets the empty
                        // estimate written below.
                        break;
                    }
                }

                // no location available: send with an empty estimate
                stateArgs.putParcelable("LOCATION_ESTIMATE_KEY", new LocationEstimate((Address) null, (Location) null));

                showStage(sendingFragment);
                break;

            case SENDING_SMS:
                // Keeps the activity open for 5000 ms after sending before closing it.
                new Handler().postDelayed(this::finish, 5000L);
                break;

            case CANCEL:
                // end the alert process completely
                finish();
        }
    }

    /**
     * The SendStateListener entry point; it passes an empty Bundle, so stages ending here add
     * nothing to stateArgs.
     */
    public void onStageFinished(SmsSendState stage)
    {
        advanceStage(stage, new Bundle());
    }
}
