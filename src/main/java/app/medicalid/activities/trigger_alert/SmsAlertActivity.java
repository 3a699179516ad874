/*
 * Runs an emergency SMS alert: once the alert contacts are loaded, a countdown starts, and when it
 * ends without being dismissed the activity sends the configured message to every contact phone
 * number. If the message template contains location placeholders, fused location updates run
 * during the countdown, and the best fix may be turned into an address by
 * FetchAddressIntentService before sending. Sending goes one message at a time:
 * SmsSenderIntentService sends one SMS, and SmsResultReceiver takes the sent broadcast and starts
 * the next. forwardingState moves from INITIAL through ACQUIRING_LOCATION and SENDING to FINISHED,
 * and decides what a tap or the back key does; the result screen then closes the activity after a
 * delay.
 */
package app.medicalid.activities.trigger_alert;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.activities.ProfileActivity;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.AlertContact;
import app.medicalid.db.model.Profile;
import app.medicalid.services.SmsSenderIntentService;
import app.medicalid.util.AutoCompleteSuggestions;
import app.medicalid.util.ContactList;
import app.medicalid.util.GenderUtils;
import app.medicalid.util.HtmlUtils;
import app.medicalid.util.LocationFormatter;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.common.a.l;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.s;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The activity is its own loader callback for the contact query, its own click listener for
 * dismissal, its own listener for Play services connection events, and its own location listener.
 * Many fields are shared between the countdown callbacks, the two receivers and the UI methods.
 */
public class SmsAlertActivity extends ProfileActivity implements LoaderManager.LoaderCallbacks<i<AlertContact>>,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Action of the broadcast that SmsResultReceiver is registered for in startForwarding. Each
     * sent SMS, or each part of a multipart SMS, is expected to raise one such broadcast.
     */
    private static final String ACTION_SMS_SENT = "app.medicalid.SMS_SENT";

    /**
     * Minimum time, counted from the dispatch of the first SMS, before the result screen appears
     * when no error message is set.
     */
    private static final long SHORT_RESULT_DURATION = 2500; // ms
    /**
     * Used both as the minimum result delay when an error message is set, and as the time before
     * the activity closes after a full success.
     */
    private static final long LONG_RESULT_DURATION = 6000; // ms
    /**
     * Lower bound on the wait before the result screen, even when the minimum duration has already
     * passed.
     */
    private static final long FINAL_PAUSE_DURATION = 1000; // ms

    /**
     * Preference key for the user's alert template. A missing or blank value falls back to a
     * gender-specific default string in onCreate.
     */
    private static final String ALERT_MESSAGE_KEY = "app.medicalid.prefs.ALERT_MESSAGE";

    /**
     * Values for forwardingState, in the order the flow passes through them. handleDismiss
     * switches on them to decide whether a dismissal closes the activity, stops location
     * acquisition or is ignored.
     */
    protected static final class ForwardingState {
        public static final int INITIAL = 1;
        public static final int ACQUIRING_LOCATION = 2;
        public static final int SENDING = 3;
        public static final int FINISHED = 4;
    }

    /**
     * On API 19 and above, location counts as enabled for every LOCATION_MODE except OFF, and a
     * missing setting counts as disabled. Below API 19, it counts as enabled when the
     * allowed-providers string is non-empty.
     */
    private static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                switch (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)) {
                    case Settings.Secure.LOCATION_MODE_OFF:
                        return false;
                    default:
                        return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                Crashlytics.logException(e);
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Lazy loader used while expanding placeholders: it loads the default profile only when it is
     * given null. The caller passes back the previous result, so a template with both first and
     * last name placeholders loads the profile only once.
     */
    private Profile loadProfile(Profile profileParam) {
        Profile profile = profileParam;
        if (profile == null) {
            profile = GenderUtils.getDefaultProfile(database, Profile.ID,
                    Profile.GENDER);
        }
        return profile;
    }

    /**
     * Paints the drawable solid white by keeping its alpha shape (SRC_IN). A null drawable, which
     * a progress bar may return, is skipped.
     */
    private void tintDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(
                    ContextCompat.getColor(getApplicationContext(), R.color.md_white_1000),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets up empty collections and the INITIAL state before onCreate. The contact list must exist
     * before onLoadFinished adds rows to it.
     */
    public SmsAlertActivity() {
        super();
        this.contacts =  new ContactList();
        this.pendingSms = new LinkedList<PendingSms>();
        mRequestingLocationUpdates = false;
        this.stopwatch = new l();
        this.forwardingState = ForwardingState.INITIAL;
    }

    /**
     * One queued SMS. requestCode is unique per phone number within one alert, so each send can be
     * told apart.
     */
    private class PendingSms {
        final long contactId;
        final String phoneNumber;
        final String message;
        final int requestCode;

        PendingSms(long contactId, String phoneNumber, String message, int requestCode) {
            this.contactId = contactId;
            this.phoneNumber = phoneNumber;
            this.message = message;
            this.requestCode = requestCode;
        }
    }

    /**
     * Created in startForwarding. SmsResultReceiver reads its statusViews map, keyed
     * "contactId-phoneNumber", to mark each number's result.
     */
    private ContactAdapter contactAdapter;

    /**
     * Holds one of the ForwardingState values. It is written by startForwarding, by the countdown
     * finish callback and by the final delayed runnable.
     */
    int forwardingState;

    // Alert message
    String alertMessage;

    // Contact info
    ContactList contacts;
    /**
     * FIFO of messages not yet dispatched. It is filled once in startForwarding and drained one
     * entry per completed send in SmsResultReceiver.
     */
    LinkedList<PendingSms> pendingSms;

    /**
     * Best fix so far, chosen by onLocationChanged and seeded from the last known location in
     * onConnected. It stays null when location is not needed or not available, and is set back to
     * null when acquisition gives up.
     */
    protected Location location;
    /**
     * Set only by AddressResultReceiver: the geocoded text, or formatted coordinates when the
     * lookup fails.
     */
    String address;

    /** How many location updates did we get? */
    int locationUpdateCount;

    // App side Receiver
    AddressResultReceiver addressResultReceiver;
    /**
     * Created in startForwarding. onDestroy uses it being non-null to know that a receiver was
     * registered and must be unregistered.
     */
    SmsResultReceiver smsResultReceiver;

    // Activity lifecycle
    boolean mRequestingLocationUpdates;
    /**
     * Built only when the template needs location and all checks pass in onCreate. Every use
     * elsewhere checks it for null first.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Configured in buildGoogleApiClient and passed to every location updates request.
     */
    protected LocationRequest locationRequest;

    /**
     * Hands a single SMS to the sender service. SmsResultReceiver reads the broadcast with the
     * same CONTACT_ID and phone extra keys to build its per-number key, so these keys must match
     * on both sides.
     */
    private void sendSms(PendingSms sms) {
        Intent intent = new Intent(this, SmsSenderIntentService.class);
        intent.putExtra("CONTACT_ID", sms.contactId);
        intent.putExtra("PHONE_NUMER", sms.phoneNumber);
        intent.putExtra("MESSAGE", sms.message);
        intent.putExtra("REQUEST_CODE", sms.requestCode);
        startService(intent);
    }

    /**
     * Reached from one of three paths: the countdown ends with no location wanted, the address
     * lookup returns, or location acquisition ends without enough fixes. It replaces the countdown
     * UI, expands the template once, and queues one message per phone number. All numbers get the
     * same expanded text.
     */
    private void startForwarding() {
        this.forwardingState = ForwardingState.SENDING;

        b.a.a_2.b("Location %s, address '%s'", this.location, this.address);

        // Expects one completion per phone number. The result screen waits until the number of
        // completed keys equals this count.
        smsResultReceiver = new SmsResultReceiver(contacts.totalSmsCount);

        // Update UI: replace countdown view with forwarding view
        View countdownContainer = findViewById(R.id.container_countdown);
        ViewGroup projectContainerParent = (ViewGroup) countdownContainer.getParent();
        // The countdown container is removed and the forwarding layout is added to the same
        // parent, so the parent keeps its place in the layout.
        projectContainerParent.removeView(countdownContainer);
        // Inflate our UI component
        View forwardingSmsView = getLayoutInflater().inflate(R.layout.fragment_alert_forward_sms,
                projectContainerParent, false);
        // Add view in layout
        projectContainerParent.addView(forwardingSmsView);
        // Must be assigned before updateForwardingStatus runs, a few lines below, which writes
        // into it.
        this.forwardingStatusView = (TextView) projectContainerParent.findViewById(R.id.sms_forwarding_progress);
        // Tint progress bar
        Drawable d = ((ProgressBar) forwardingSmsView.findViewById(R.id.progress_bar))
                .getIndeterminateDrawable();
        // The indeterminate drawable, not the progress drawable, is tinted here, because this bar
        // only spins while SMS are sent.
        tintDrawable(d);
        // Initialize and populate contact list view
        contactAdapter = new ContactAdapter(getApplicationContext());
        // The adapter gets its own copy of the contacts. Later changes to this.contacts do not
        // reach the list view unless notified again.
        contactAdapter.contacts.addAll(this.contacts);
        contactAdapter.notifyDataSetChanged();
        ((ListView) forwardingSmsView.findViewById(R.id.sms_forwarding_listview)).setAdapter(contactAdapter);
        // Shows an error chosen in onCreate, such as location services being disabled, while
        // sending continues without location data.
        if (hasError()) {
            errorDescriptionView = (TextView) forwardingSmsView.findViewById(R.id.error_description);
            errorDescriptionView.setText(errorMessage);
            errorDescriptionView.setVisibility(View.VISIBLE);
        }
        // Shows 0 completed out of the expected count, and chooses the wording with or without
        // location data according to whether location is null.
        updateForwardingStatus();

        // Expand all placeholders, including dynamic ones (from location)
        String message = this.alertMessage;
        // Starts as null so that loadProfile reads the database only if a name placeholder is
        // actually present.
        Profile profile = null;
        String replacement;
        // Each placeholder is replaced at every occurrence. Placeholders that do not occur in the
        // template are skipped without any lookup.
        for (AutoCompleteSuggestions alertSuggestion : AutoCompleteSuggestions.values()) {
            b.a.a_2.b("Handling placeholder %s", alertSuggestion.name());
            // contains() guards the switch, so a profile or location is only needed for
            // placeholders that are really used.
            if (message.contains(alertSuggestion.placeholder)) {
                switch (alertSuggestion) {
                    case PLACEHOLDER_FIRSTNAME:
                        profile = loadProfile(profile);
                        replacement = profile.getFirstName();
                        break;
                    case PLACEHOLDER_LASTNAME:
                        profile = loadProfile(profile);
                        replacement = profile.getLastName();
                        break;
                    // Uses the "undefined" string when no fix exists, for example when location
                    // was not needed, was refused or acquisition gave up.
                    case PLACEHOLDER_COORDINATES:
                        if (this.location != null) {
                            replacement = LocationFormatter.format(this.location);
                        } else {
                            replacement = getString(R.string.undefined);
                        }
                        break;
                    // Builds a map query from the raw doubles joined by a comma; for example, a
                    // fix at 48.85, 2.35 gives the query value "48.85,2.35".
                    case PLACEHOLDER_COORDINATES_LINK:
                        if (this.location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            // Double.toString keeps full precision and always uses a dot as the
                            // decimal separator, whatever the locale.
                            String coords = Double.toString(latitude) + "," + Double.toString(longitude);
                            replacement = "maps.google.com/?q=" + coords;
                        } else {
                            replacement = getString(R.string.undefined);
                        }
                        break;
                    case PLACEHOLDER_ADDRESS:
                        // The address is null when no geocoding took place, so the message then
                        // says "undefined" and not "null".
                        replacement = this.address != null ? this.address : getString(R.string.undefined);
                        break;
                    case PLACEHOLDER_ALTITUDE:
                        if (this.location != null) {
                            // Altitude is rounded to whole units: 35.6 becomes "36" and 35.4
                            // becomes "35".
                            replacement = Integer.toString((int) Math.round(this.location.getAltitude()));
                        } else {
                            replacement = getString(R.string.undefined);
                        }
                        break;
                    // Any placeholder not handled above, but present in the template, becomes the
                    // "undefined" string.
                    default:
                        replacement = getString(R.string.undefined);
                }
                // A null name from the profile leaves its placeholder in the text as it is.
                if (replacement != null) {
                    // Replace only if needed
                    message = message.replace(alertSuggestion.placeholder, replacement);
                }
            }
        }
        // Listen for sending results
        registerReceiver(smsResultReceiver, new IntentFilter(ACTION_SMS_SENT));
        // Numbers the messages across all contacts in order: a first contact with two numbers gets
        // codes 0 and 1, and the next contact's single number gets 2.
        int requestCode = 0;
        stopwatch.a();
        // Queues every message before dispatching any, so the receiver always finds the rest
        // waiting in pendingSms.
        for (AlertContact contact : contacts) {
            for (String phoneNumber : contact.getPhoneNumbers()) {
                // The same expanded message object is shared by every entry.
                pendingSms.add(new PendingSms(contact.getId(), phoneNumber, message, requestCode));
                requestCode++;
            }
        }
        // Dispatch first SMS: the others are sent one by one from SmsResultReceiver
        sendSms(pendingSms.removeFirst());
        b.a.a_2.b("Alert sent");
    }

    /**
     * A SecurityException caused by missing location permission is caught here, so the countdown
     * goes on without fixes.
     */
    private void requestLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    locationRequest, this);
        } catch (SecurityException e) {
            b.a.a_2.a(e);
        }
    }

    /**
     * Registers this activity for connection callbacks and adds the location API. The client is
     * only built here; the lifecycle methods below operate on it through their null checks.
     */
    private synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
        // Create the LocationRequest
        locationRequest = new LocationRequest();
        locationRequest.a(4000L);
        locationRequest.b(2000L);
        locationRequest.a = 100;
    }

    /**
     * Called once, from the delayed runnable after every expected result has arrived. It replaces
     * the spinner with an icon and a summary, then closes the activity after a delay based on the
     * outcome.
     */
    private void showForwardingResult() {
        // On full success the screen stays for 6 s; on failure or partial failure it stays for 12
        // s so the user can read the warning.
        int delay = (int) LONG_RESULT_DURATION;
        String text;
        int imageResId;
        if (errorDescriptionView != null) {
            errorDescriptionView.setVisibility(View.GONE);
        }
        // Zero successes counts as failure even if some results are still missing; equality with
        // expectedCount is full success; anything in between is partial.
        if (smsResultReceiver.successCount == 0) {
            // Fail
            imageResId = R.drawable.ic_error_red_36dp;
            text = getString(R.string.alert_sms_forwarding_failed);
            // Failure and partial results stay on screen twice as long as a full success.
            delay = 12000;
        } else if (smsResultReceiver.successCount == smsResultReceiver.expectedCount) {
            // Success
            imageResId = R.drawable.ic_success_green_36dp;
            text = getString(R.string.alert_sms_forwarding_succeeded);
        } else {
            // Some SMS to some recipients failed, warn the user
            imageResId = R.drawable.ic_warning_amber_36dp;
            // The plural form is chosen by successCount, which is also the format argument; for
            // example, 2 of 3 numbers sent gives the "2" plural text.
            text = getResources().getQuantityString(R.plurals.alert_sms_forwarding_mitigated,
                    smsResultReceiver.successCount, smsResultReceiver.successCount);
            delay = 12000;
        }
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        ImageView resultImageView = (ImageView) findViewById(R.id.sms_forwarding_result_imageview);
        resultImageView.setImageResource(imageResId);
        resultImageView.setVisibility(View.VISIBLE);
        forwardingStatusView.setText(HtmlUtils.fromHtml(text));
        // The handler posts to the main thread, so finish() runs on the UI thread after the chosen
        // delay.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },
                delay);
    }

    /**
     * Tap and back key share this logic. Before the countdown ends and after the results,
     * dismissal closes the activity; while sending it is ignored.
     */
    private void handleDismiss() {
        switch (this.forwardingState) {
            case ForwardingState.FINISHED:
            case ForwardingState.INITIAL:
                finish();
                break;
            // Clearing the flag makes the 700 ms polling runnable stop acquisition on its next
            // tick. Unless four fixes were already accepted, it then sends at once without
            // location data.
            case ForwardingState.ACQUIRING_LOCATION:
                mRequestingLocationUpdates = false;
                break;
            case ForwardingState.SENDING:
                // Ignore (button disabled while forwarding SMS)
        }
    }

    /**
     * Builds the loader for the AlertContact rows from the shared app database. Its result arrives
     * in onLoadFinished.
     */
    @Override
    public final Loader<i<AlertContact>> onCreateLoader(int id, Bundle args) {
        return new com.yahoo.squidb.e.a_2<AlertContact>(getApplicationContext(),
                AppDatabase.getInstance(getApplicationContext()),
                AlertContact.class,
                s.a(AlertContact.PROPERTIES));
    }

    /**
     * Copies every row into the contact list, falls back to the emergency number when there is
     * none, then starts the countdown. The countdown's finish callback decides between sending
     * directly, geocoding, or waiting for location.
     */
    @Override
    public final void onLoadFinished(Loader<i<AlertContact>> loader, i<AlertContact> data) {

        // Start time for the location timeout. It is taken before the countdown runs, so the
        // countdown time also counts toward the acquisition timeout.
        long before = SystemClock.elapsedRealtime();
        // Each row gets a new AlertContact. The cursor is read forward from its current position.
        while(data.moveToNext()) {
            AlertContact contact = new AlertContact();
            contact.a(data);
            this.contacts.addContact(contact);
        }
        boolean countdownNumberOnly = false;
        // With no configured contacts, the alert goes to a single contact that holds the emergency
        // number from the settings.
        if (this.contacts.isEmpty()) {
            // Use emergency number
            AlertContact contact = new AlertContact();
            contact.d();
            // An id of -1 marks the fallback contact. It also becomes the prefix of that number's
            // receiver key, for example "-1-<number>".
            contact.a(AlertContact.ID, -1L);
            contact.setName(getApplicationContext().getString(R.string.pref_title_emergency_number));
            // The fallback contact's phone number comes from the settings.
            contact.setPhoneNumber(this.settings.getEmergencyNumber());
            this.contacts.addContact(contact);
            countdownNumberOnly = true;
        }
        // Load interruption delay
        final int delay = this.settings.preferences.getInt("app.medicalid.prefs.ALERT_COUNTDOWN_DELAY",
                this.settings.context.getResources().getInteger(R.integer.default_alert_countdown_delay)) * 1000;
        // The delay preference is stored in seconds and turned into milliseconds: a value of 10
        // gives 10000 ms.
        countdownTimer = new CountdownTimer(getApplicationContext(),
                findViewById(R.id.container), this.settings.getEmergencyNumber(), delay, countdownNumberOnly) {
            @Override
            public void onFinish() {
                super.onFinish();
                // No location was wanted, or it became impossible, or the user dismissed
                // acquisition during the countdown: send right away.
                if (!mRequestingLocationUpdates) {
                    startForwarding();
                } else if (locationUpdateCount >= 4) {
                    // Enough location updates before the end of the countdown: stop and resolve the address
                    stopLocationUpdates();
                    // The location is already good enough, because four accepted fixes were
                    // counted during the countdown; AddressResultReceiver will start sending.
                    startGeocoder();
                } else {
                    // Not enough fixes yet: the screen switches to an acquisition progress bar,
                    // and a tap now skips waiting and sends without location.
                    forwardingState = ForwardingState.ACQUIRING_LOCATION;
                    ((TextView) findTextView(R.id.description)).setText(R.string.alert_location_acquisition_status);
                    findTextView(R.id.cancel_description).setText(R.string.alert_send_without_location_data);

                    final ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
                    Drawable progressDrawable = bar.getProgressDrawable();
                    tintDrawable(progressDrawable);
                    // The timeout preference is in seconds, and its value in milliseconds is used
                    // as the bar maximum, so the bar shows elapsed time against it.
                    final int timeoutMs = settings.preferences.getInt(
                            "app.medicalid.prefs.LOCATION_MAX_ACQUISITION_TIMEOUT",
                            settings.context.getResources().getInteger(
                                    R.integer.default_location_max_acquisition_period)) * 1000;
                    // The bar's maximum is the timeout in milliseconds.
                    bar.setMax(timeoutMs);
                    bar.setProgress(1);
                    bar.setVisibility(View.VISIBLE);
                    // The handler and the runnable below poll every 700 ms on the main thread, so
                    // they read the fields written by the location callbacks without locking.
                    final Handler handler = new Handler();
                    // The first check runs 700 ms after the countdown ends; each tick that is not
                    // done schedules the next one.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Check for timeout
                            final int currentProgressMs = (int) (SystemClock.elapsedRealtime() - before);
                            // The animated setProgress overload needs API 24; older versions set
                            // the value without animation.
                            if (Build.VERSION.SDK_INT >= 24) {
                                bar.setProgress(currentProgressMs, true);
                            } else {
                                bar.setProgress(currentProgressMs);
                            }
                            // Elapsed time is measured from the start of onLoadFinished, so a
                            // countdown longer than the timeout makes the first tick time out at
                            // once.
                            final boolean timedOut = currentProgressMs >= timeoutMs;
                            // Four accepted fixes count as enough, the same threshold as in the
                            // countdown finish callback.
                            final boolean needsToStopLocationUpdates = locationUpdateCount >= 4;

                            // Stop condition: we've got enough location updates, or location updates failed in some way
                            if (mRequestingLocationUpdates && !needsToStopLocationUpdates && !timedOut) {
                                // Not finished yet
                                handler.postDelayed(this, 700);
                            } else {
                                // Reached when the user dismissed, enough fixes arrived, or time
                                // ran out. Updates are stopped before the next step either way.
                                stopLocationUpdates();
                                // Calls cancel() on the countdown timer, whose countdown has
                                // already finished.
                                cancel();
                                b.a.a_2.b("mLocationUpdateCount=%d", locationUpdateCount);
                                b.a.a_2.b("mRequestingLocationUpdates=%b", mRequestingLocationUpdates);
                                // Fill the progress bar when location acquisition was cancelled
                                if (!mRequestingLocationUpdates) {
                                    // A user dismissal ends the wait early, so the bar is shown
                                    // full to show that waiting is over.
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        bar.setProgress(timeoutMs, true);
                                    } else {
                                        bar.setProgress(timeoutMs);
                                    }
                                }
                                // Four or more fixes lead to address lookup; otherwise any partial
                                // fix is thrown away.
                                if (needsToStopLocationUpdates) {
                                    // Location acquired
                                    startGeocoder();
                                } else {
                                    // Give up
                                    location = null;
                                    // Location was set to null first, so location placeholders
                                    // expand to "undefined" and the status uses the wording
                                    // without location data.
                                    startForwarding();
                                }
                            }
                        }
                    }, 700);
                }
            }

            // The result comes back on the main thread through AddressResultReceiver, which then
            // calls startForwarding.
            final void startGeocoder() {
                b.a.a_2.b("Starting Geocoder");
                // Start IntentService to find address from location
                Intent intent = new Intent(SmsAlertActivity.this, FetchAddressIntentService.class);
                // The receiver object itself is passed as an extra, so the service can send its
                // result back to this activity.
                intent.putExtra("app.medicalid.activities.trigger_alert.RECEIVER", addressResultReceiver);
                intent.putExtra("app.medicalid.activities.trigger_alert.LOCATION_DATA_EXTRA", location);
                startService(intent);
            }
        };
        // Start of the countdown; its onFinish above is the only path to sending.
        countdownTimer.start();
    }

    @Override
    public final void onLoaderReset(Loader<i<AlertContact>> loader) {

    }

    /**
     * Keeps a new fix only if it is better than the current one, and counts only accepted fixes
     * toward the threshold of four.
     */
    @Override
    public final void onLocationChanged(Location newLocation) {
        // Set on every path below; true means the new fix replaces the current one.
        boolean locationChanged;
        // With no current fix, the first fix is always accepted.
        if (this.location == null) {
            // Always start with something if we've got a location fix
            locationChanged = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = newLocation.getTime() - this.location.getTime();
            // Two minutes (120000 ms) separates a "significantly" newer or older fix; for example,
            // a fix 150 s newer is accepted without any accuracy check.
            boolean isSignificantlyNewer = timeDelta > 120000L;
            boolean isSignificantlyOlder = timeDelta < -120000L;
            boolean isNewer = timeDelta > 0;

            // If more than two minutes newer, accept; if more than two minutes older, discard
            if (isSignificantlyNewer) {
                // If it's been more than two minutes since the current location, use the new location
                // because the user has likely moved
                locationChanged = true;
            } else if (isSignificantlyOlder) {
                locationChanged = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (newLocation.getAccuracy() - this.location.getAccuracy());
                // Accuracy is a radius, so a larger value is worse. The float difference is
                // truncated to int, so a difference of 0.7 becomes 0 and counts as neither better
                // nor worse.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // 200 is the margin allowed for a newer fix from the same provider: current 10,
                // new 150 gives a delta of 140, which is still acceptable.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = newLocation.getProvider() == null ?
                        this.location.getProvider() == null :
                        newLocation.getProvider().equals(this.location.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    // Any fix more accurate than the current one is accepted, even if it is up to
                    // two minutes older.
                    locationChanged = true;
                } else if (isNewer && !isLessAccurate) {
                    locationChanged = true;
                } else //noinspection SimplifiableIfStatement
                    if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    // For example: current accuracy 10, new accuracy 30, 60 s newer, same provider
                    // gives a delta of 20, so the fix is accepted; from another provider it would
                    // be rejected.
                    locationChanged = true;
                } else {
                    locationChanged = false;
                }
            }
        }
        // Every accepted fix, including the first one, increments locationUpdateCount.
        if (locationChanged) {
            b.a.a_2.b("Better location found: %s", newLocation);
            // The count is only incremented, never reset, so four accepted fixes end acquisition
            // whatever their quality.
            this.location = newLocation;
            this.locationUpdateCount++;
        } else {
            b.a.a_2.b("Discarded location because less good: %s", newLocation);
        }
    }

    /** Broadcast receiver called after sending an SMS: invoked multiple times if sending to several numbers.
     * This class is on the core of our forwarding logic, as it dispatches SMS one by one.
     * In addition to forward logic, it manages the UI by updating the list as soon as a SMS succeeds or fails.
     * <p/>
     * Note: with multipart SMS, it can receive multiple times the "sent" event for each contact / phone number.
     */
    private final class SmsResultReceiver extends BroadcastReceiver {
        /**
         * Per-number progress of multipart sends, keyed "contactId-phoneNumber".
         */
        private final Map<String, PartStatus> partStatuses;
        /**
         * One entry per finished number, holding its overall success. Its size is compared with
         * expectedCount to detect the end.
         */
        private final Map<String, Boolean> completed;
        /**
         * Number of phone numbers expected to report. It is fixed when sending starts.
         */
        private final int expectedCount;

        /**
         * Incremented once per number whose parts all succeeded. showForwardingResult uses it to
         * choose failure, partial or full success.
         */
        private int successCount;

        /**
         * The maps are sized to the expected count, so storing one entry per number needs no
         * resizing.
         */
        public SmsResultReceiver(int expectedCount) {
            super();
            this.expectedCount = expectedCount;
            this.partStatuses = new ArrayMap<String, PartStatus>(expectedCount);
            this.completed = new ArrayMap<String, Boolean>(expectedCount);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {

            // These extras are read from the sent broadcast. A missing contact id gives -1, and a
            // missing part count is treated as a single-part SMS.
            long contactId = intent.getLongExtra("CONTACT_ID", -1);
            String phoneNumber = intent.getStringExtra("PHONE_NUMER");
            int nbParts = intent.getIntExtra("MESSAGE_PARTS", 1);
            // One key per number: contact 7 with "+123" gives "7-+123". Each part's report is
            // grouped under this key.
            String key = Long.toString(contactId) + "-" + phoneNumber;
            int resultCode = getResultCode();

            b.a.a_2.b("onReceive contactId=%d, phoneNumber=%s, nbParts=%d, resultCode=%d", contactId, phoneNumber,
                    nbParts, resultCode);

            // Manage statuses: a multipart SMS reports one result per part
            PartStatus partStatus = partStatuses.get(key);
            // The first report for a number creates its status with one part already received.
            if (partStatus == null) {
                partStatus = new PartStatus(nbParts, resultCode);
                this.partStatuses.put(key, partStatus);
            } else {
                // part N>1
                b.a.a_2.b("Received SMS handling result %d", resultCode);
                // A later part adds to the count, and any failed part makes the whole number fail.
                partStatus.receivedParts++;
                // Success is ANDed: parts reporting OK, error, OK leave success false.
                partStatus.success = partStatus.success && PartStatus.isSuccess(resultCode);
            }
            // The number counts only after its last part; for example, a 3-part message counts
            // after the third report.
            if (partStatus.receivedParts == partStatus.expectedParts) {
                // Completed
                if (partStatus.success) {
                    // Counted once per number, because this branch runs only when receivedParts
                    // reaches expectedParts.
                    this.successCount++;
                }
                // The final outcome per number is stored here; the map's size drives the progress
                // text and the end check.
                this.completed.put(key, partStatus.success);
                updateForwardingStatus();
                // Show the result icon next to the contact's phone number
                ImageView statusView = contactAdapter.statusViews.get(key);
                // A number whose row has no recorded status view is skipped for the icon but still
                // counts.
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                    if (partStatus.success) {
                        statusView.setImageDrawable(
                                ContextCompat.getDrawable(contactAdapter.context, R.drawable.ic_success_green_36dp));
                    }
                }
                // Dispatch next SMS if any
                if (!pendingSms.isEmpty()) {
                    // Dispatching only after completion keeps one SMS in flight at a time, and
                    // each completion triggers the next send.
                    sendSms(pendingSms.removeFirst());
                }
            }
            // Checked on every broadcast, but true only once the last number has completed.
            if (this.completed.size() == this.expectedCount) {
                // Stop the stopwatch
                long tick = stopwatch.a.a();
                // The check fails if the stopwatch is already stopped. The fields are then updated
                // with the elapsed ticks.
                com.google.common.a.i.a(stopwatch.b, "This stopwatch is already stopped.");
                stopwatch.b = false;
                stopwatch.c += tick - stopwatch.d;
                // Keeps the result screen from appearing too soon: at least 2.5 s after sending
                // began, or 6 s when an error is shown.
                long minimumResultDuration = hasError() ? LONG_RESULT_DURATION : SHORT_RESULT_DURATION;
                // For example, with no error and a reading of 900 ms: 2500 - 900 leaves 1600 ms. A
                // reading of 2000 ms leaves 500 ms, raised to 1000 ms below.
                long msLeft = minimumResultDuration - stopwatch.a(TimeUnit.MILLISECONDS);
                // Never less than 1000 ms, even when the minimum duration has already passed or
                // the result is negative.
                msLeft = Math.max(msLeft, FINAL_PAUSE_DURATION);
                // The delay runs on the main thread, as does the UI update in
                // showForwardingResult.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // FINISHED is set before the result screen appears, so a tap or
                                // back from then on closes the activity at once.
                                forwardingState = ForwardingState.FINISHED;
                                showForwardingResult();
                            }
                        },
                        msLeft
                );
            }
        }

        /**
         * Counts the reports for one phone number and keeps whether all of its parts succeeded.
         */
        private final class PartStatus {
            final int expectedParts;
            int receivedParts;
            boolean success;

            /**
             * Built on the first report, so receivedParts starts at 1; a single-part SMS is
             * therefore complete at once.
             */
            PartStatus(int expectedParts, int resultCode) {
                this.expectedParts = expectedParts;
                this.receivedParts = 1;
                this.success = isSuccess(resultCode);
            }

            /**
             * Only Activity.RESULT_OK counts as success; every other result code, including any
             * SMS error code, is a failure.
             */
            static boolean isSuccess(int resultCode) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public final String toString() {
                return new com.google.common.a.e.a_2(getClass().getSimpleName(), (byte) 0)
                        .a("nbPartsExpected", expectedParts)
                        .a("nbPartsReceived", receivedParts)
                        .a("result", String.valueOf(success))
                        .toString();
            }
        }
    }

    /**
     * Seeds location with the last known fix only if none exists yet. Updates start here only when
     * location is still wanted, because the client may connect after onResume.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        try {
            // A last known fix fills location but does not increment locationUpdateCount, so it
            // does not count toward the four needed.
            if (this.location == null) {
                this.location = LocationServices.FusedLocationApi.getLastLocation(
                        googleApiClient);
            }
            // The flag may have been cleared by a dismissal before the connection finished.
            if(this.mRequestingLocationUpdates) {
                requestLocationUpdates();
            }
        } catch (SecurityException e) {
            b.a.a_2.a(e);
        }
    }

    /**
     * No retry happens here. Updates then never arrive, and the polling ends by timeout or by user
     * dismissal.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        b.a.a_2.b("Connection failed: errorCore=%d", connectionResult.getErrorCode());
    }

    /**
     * The suspension cause is ignored; the client method e() is called the same way as in onStart.
     */
    @Override
    public final void onConnectionSuspended(int i) {
        googleApiClient.e();
    }

    /**
     * Layout that provides the containers, progress bar and text views looked up by id in this
     * class.
     */
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_trigger_alert;
    }

    TextView errorDescriptionView;
    String errorMessage;

    /**
     * True when onCreate set an error text. It lengthens the minimum result delay and shows the
     * error view while sending.
     */
    public final boolean hasError() {
        return this.errorMessage != null;
    }

    /**
     * Requires smsResultReceiver and forwardingStatusView, which exist only after startForwarding
     * has run. The completed count uses only finished numbers, for example "1" of "3".
     */
    public final void updateForwardingStatus() {
        String text = getString(this.location != null ?
                R.string.alert_sms_forwarding_status : R.string.alert_sms_forwarding_status_without_location_data,
                this.smsResultReceiver.completed.size(),
                this.smsResultReceiver.expectedCount
            );
        // The status strings contain HTML markup, which is converted before display.
        this.forwardingStatusView.setText(HtmlUtils.fromHtml(text));
    }
    TextView forwardingStatusView;

    /**
     * Runs once the window exists, which this window flag needs.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Show the alert over the lock screen, so the user can follow the SMS sending and cancel it
        Window window = getWindow();
        // Lets the alert appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * The back key does not close the activity directly; during sending it is ignored.
     */
    @Override
    public void onBackPressed() {
        handleDismiss();
    }

    /**
     * Registered on the root container in onCreate.
     */
    @Override
    public void onClick(View v) {
        // Any tap or back key HIT
        handleDismiss();
    }

    /** @see Stopwatch */
    l stopwatch;

    /**
     * Chooses the template, decides whether location is needed and possible, records an error text
     * when it is not, prepares the address receiver, and then asks for the contacts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local reference used for the click listener and the loader callback registration below.
        final SmsAlertActivity activity = this;

        // Enable dismiss on view tap
        findViewById(R.id.container).setOnClickListener(activity);

        // Use the configured alert message, or the default one matching the gender
        String savedMessage = this.settings.preferences.getString(ALERT_MESSAGE_KEY, null);
        // A blank or whitespace-only saved template counts as not set.
        if (savedMessage == null || savedMessage.trim().isEmpty()) {
            // Chooses the default wording by the gender from the settings.
            int messageResId = GenderUtils.isFemale(this.settings.context)
                    ? R.string.alert_message_for_emergency_contacts_female
                    : R.string.alert_message_for_emergency_contacts_male;
            savedMessage = this.settings.context.getString(messageResId);
        }
        // Stored once here; startForwarding expands a local copy, so this template keeps its
        // placeholders.
        this.alertMessage = savedMessage;
        // Do we need the location?
        String message = this.alertMessage;
        // Only the four location placeholders trigger location work; name placeholders need only
        // the profile database.
        boolean needsLocation = message.contains(
                AutoCompleteSuggestions.PLACEHOLDER_ADDRESS.placeholder) ||
                message.contains(AutoCompleteSuggestions.PLACEHOLDER_ALTITUDE.placeholder) ||
                message.contains(AutoCompleteSuggestions.PLACEHOLDER_COORDINATES_LINK.placeholder) ||
                message.contains(AutoCompleteSuggestions.PLACEHOLDER_COORDINATES.placeholder);
        // With no location placeholder, no client is built and the countdown ends straight into
        // sending.
        if (needsLocation) {
            // Each refusal below sets an error text, clears the flag and goes on: the alert is
            // still sent, without location data.
            if (!isLocationEnabled(getApplicationContext())) {
                // Location services are turned off on the device, so no updates are requested.
                this.errorMessage = getString(R.string.sms_alert_error_location_services_disabled);
                mRequestingLocationUpdates = false;
            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Either the fine or the coarse permission is enough; only when both are missing
                // is location skipped.
                this.errorMessage = getString(R.string.sms_alert_error_missing_location_data_permission);
                mRequestingLocationUpdates = false;
            } else {
                // Play services must report SUCCESS for the fused location client to be used.
                boolean gpApiOk = true;
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                // The status code is compared with ConnectionResult.SUCCESS below.
                int gpApiStatus = googleApiAvailability.a(this);
                if (gpApiStatus != ConnectionResult.SUCCESS)
                {
                    gpApiOk = false;
                    // An update-required status gets its own message; any other status is shown
                    // through text derived from the code.
                    if (gpApiStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                        this.errorMessage = getString(R.string.sms_alert_error_google_play_services_update_required);
                    } else {
                        this.errorMessage = getString(R.string.sms_alert_error_google_play_services_error,
                                googleApiAvailability.b(gpApiStatus));
                    }
                }
                // Only this path sets the flag to true and builds the client; the lifecycle
                // methods then start and stop updates.
                if (gpApiOk) {
                    mRequestingLocationUpdates = true;
                    buildGoogleApiClient();
                } else {
                    mRequestingLocationUpdates = false;
                }
            }
        } else {
            mRequestingLocationUpdates = false;
        }

        // Created on the main thread, so geocoding results are delivered to the main thread.
        this.addressResultReceiver = new AddressResultReceiver(new Handler());
        b.a.a_2.b("onCreate, mRequestingLocationUpdates=%b", mRequestingLocationUpdates);

        // Prepare contacts
        d().a(null, activity);
    }

    // Countdown shown before the alert is sent
    private CountdownTimer countdownTimer;

    /**
     * Cancels any countdown still running and unregisters the SMS receiver if sending started.
     */
    @Override
    protected void onDestroy() {
        b.a.a_2.b("onDestroy");
        // Stops a countdown that is still running from later calling onFinish and starting to
        // send.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        // Non-null only after startForwarding registered it, so unregistering never targets a
        // receiver that was not registered.
        if (this.smsResultReceiver != null) {
            unregisterReceiver(this.smsResultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Location updates stop while the activity is paused; onResume starts them again if they are
     * still wanted.
     */
    @Override
    protected void onPause() {
        b.a.a_2.b("onPause");
        super.onPause();
        // Called after super.onPause; it does nothing when the client is null or the client check
        // fails.
        stopLocationUpdates();
    }

    /**
     * Shared by onPause, the countdown finish callback and the polling runnable. Calling it
     * several times is guarded only by the client check.
     */
    protected final void stopLocationUpdates() {
        // The null check covers the case where location was never needed.
        if (googleApiClient != null && googleApiClient.j()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }
    }

    /**
     * Requests updates again after a pause, but only while the flag is still set.
     */
    @Override
    protected void onResume() {
        b.a.a_2.b("onResume");
        super.onResume();
        // If the client is not ready yet, onConnected requests updates instead.
        if (googleApiClient != null &&
                googleApiClient.j() &&
                mRequestingLocationUpdates) {
            requestLocationUpdates();
        }
    }

    /**
     * The client exists only when location is wanted; otherwise nothing is done here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.e();
        }
    }

    /**
     * The stop method is called only when the client check passes.
     */
    @Override
    protected void onStop() {
        b.a.a_2.b("onStop");
        super.onStop();
        if (googleApiClient != null && googleApiClient.j()) {
            googleApiClient.g();
        }
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {

        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         */
        AddressResultReceiver(Handler handler) {
            // Passing the main-thread handler from onCreate makes results arrive on the UI thread,
            // where startForwarding may touch views.
            super(handler);
        }

        /**
         * Any outcome leads to sending: a successful lookup gives the address text, and a failure
         * gives formatted coordinates in its place.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            b.a.a_2.b("onReceiveResult resultCode=%d", resultCode);
            // Display the address string
            // or an error message sent from the intent service.
            if (resultCode == 0) {
                // Result code 0 means success here, and the address text is read from
                // RESULT_DATA_KEY.
                address = resultData.getString("RESULT_DATA_KEY");
            } else {
                // Geocoding is only started after four accepted fixes, so location is set here and
                // the coordinates text can stand in for the address.
                address = LocationFormatter.format(location);
            }
            // Location resolution status is irrelevant: dispatch SMS regardless
            startForwarding();
        }
    }
}
