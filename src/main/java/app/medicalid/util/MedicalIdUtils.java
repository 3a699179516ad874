package app.medicalid.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.avatar.ContactQueries;
import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.db.ContactSpan;
import app.medicalid.db.Profile;
import app.medicalid.lockscreen.activities.LockscreenActivity;
import app.medicalid.profile.ProfileImageActivity;
import app.medicalid.profile.ui.measure.convert.CompoundFormatter;
import app.medicalid.profile.ui.measure.convert.SimpleFormatter;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.CompoundUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;
import app.medicalid.security.SecurityGuardActivity;
import app.medicalid.sms_alert.SmsAlertActivity;
import app.photo.ProfilePhotoManager;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.ByteStreams;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The app's shared helpers. Members whose job another util class already does delegate to it.
 */
public final class MedicalIdUtils {

    private MedicalIdUtils() {}

    /** Converts density-independent pixels to pixels with the display's density. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Returns the locale the app currently runs in. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Deletes a file, or a directory with everything below it. */
    public static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /** Returns the device's manufacturer and model, e.g. "Google Pixel 4". */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /** Joins the address lines with ", "; no address gives "". */
    public static String formatAddress(Address address) {
        StringBuilder localizedAddress = new StringBuilder();
        if (address == null) {
            return "";
        }
        for (int i = 0, maxAddressLineIndex = address.getMaxAddressLineIndex();
                i <= maxAddressLineIndex; i++) {
            localizedAddress.append(address.getAddressLine(i));
            if (i < maxAddressLineIndex) {
                localizedAddress.append(", ");
            }
        }
        return localizedAddress.toString();
    }

    /** Goes to the activity's parent, as the toolbar's up arrow does. */
    public static void navigateUp(Activity activity) {
        if (NavUtils.getParentActivityName(activity) != null) {
            NavUtils.navigateUpFromSameTask(activity);
        } else {
            activity.finish();
        }
    }

    private static FingerprintManager fingerprintManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isFingerprintHardwareAvailable(Context context) {
        FingerprintManager fingerprintManager = fingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager fingerprintManager = fingerprintManager(context);
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()
                && ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Returns the file URI of a profile photo in this package's pictures directory, or null. */
    public static Uri getPhotoUri(Context context, String photoFilename) {
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return picturesDir == null ? null : Uri.fromFile(new File(picturesDir, photoFilename));
    }

    public static boolean hasContactsPermission(Context context) {
        return Permissions.hasContactsPermission(context);
    }

    public static boolean hasLocationPermission(Context context) {
        return Permissions.hasLocationPermission(context);
    }

    public static boolean hasSmsPermission(Context context) {
        return Permissions.hasSmsPermission(context);
    }

    public static void requestContactsPermission(Activity activity, int requestCode) {
        Permissions.requestContactsPermission(activity, requestCode);
    }

    /** Shows the activity over the lock screen and keeps the screen on while it is in front. */
    public static void setupActivity(AppCompatActivity activity) {
        app.medicalid.util.Activity.showWhenLocked(activity);
        app.medicalid.util.Activity.keepScreenOn(activity);
    }

    /** Opens the photo of the contact at contactUri, or of the profile with the id when no URI is given. */
    public static void showContact(Activity activity, long profileId, Uri contactUri) {
        Intent intent = new Intent(activity.getApplicationContext(), ProfileImageActivity.class);
        if (contactUri == null) {
            intent.putExtra("EXTRA_PROFILE_ID", profileId);
        } else {
            intent.putExtra("EXTRA_CONTACT_URI", contactUri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /** Asks for the SMS permission under the caller's request code. */
    public static void requestSmsPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.SEND_SMS }, requestCode);
    }

    /** Places the call at once, without asking the user. */
    public static void callNumber(Context context, String phoneNumber) {
        Telephony.call(context, phoneNumber);
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void dialNumber(Context context, String phoneNumber) {
        context.startActivity(Telephony.dialIntent(phoneNumber));
    }

    /** Returns a tel: intent for the number with the given action, e.g. ACTION_DIAL. */
    public static Intent createIntent(String phoneNumber, String action) {
        return Telephony.buildIntent(phoneNumber, action);
    }

    public static boolean canPlaceCalls(Context context) {
        return Telephony.hasTelephony(context);
    }

    public static void openUrl(Activity activity, String url) {
        Browser.openUrl(activity, url);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html);
    }

    public static String formatNumber(double value) {
        return Numbers.format3(value);
    }

    public static double parseDouble(String value) throws ParseException {
        return Numbers.parse2(value);
    }

    /** Returns whether the user keeps the emergency call button shown (the default). */
    public static boolean isEmergencyCallButtonEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("app.medicalid.prefs.DISPLAY_EMERGENCY_CALL_BUTTON", true);
    }

    /**
     * Explains that the lock screen needs the accessibility service; OK opens the accessibility
     * settings for result 8888 (through the fragment when one is given), cancelling runs the listener.
     */
    public static void displayMandatoryAccessibilityAlert(Activity activity, Fragment fragment,
                                                          DialogInterface.OnCancelListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lockscreen_dialog_accessibility_service_required,
                        activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 8888);
                    } else {
                        activity.startActivityForResult(intent, 8888);
                    }
                })
                .setOnCancelListener(listener)
                .show();
    }

    /** Tells the user that the lock screen stays off because the accessibility service was not enabled. */
    public static void displayFailedToEnableAccessibilityDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lockscreen_dialog_accessibility_service_not_enabled,
                        activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /** The first profile by view position, then creation time, read with the given columns; or null. */
    public static Profile findFirst(SquidDatabase database, Field<?>... fields) {
        return database.fetchByQuery(Profile.class, Query.select(fields)
                .orderBy(Order.asc(Profile.viewPosition), Order.asc(Profile.createdAt)));
    }

    /**
     * Shows a value stored in base units in the unit's views: one number for a scalar unit, two
     * for a compound unit. Without a value (-1 or less) the first view shows defaultValue, when one
     * is given, and the other views are hidden.
     */
    public static void displayMeasurement(Context context, BaseUnit unit, String defaultValue, double value,
            TextView primaryText, TextView primaryLabel, TextView secondaryText, TextView secondaryLabel) {
        if (unit instanceof CompoundUnit) {
            CompoundUnit compoundUnit = (CompoundUnit) unit;
            setVisibility(View.VISIBLE, primaryText, primaryLabel, secondaryText, secondaryLabel);
            Pair<Double, Double> values = new CompoundFormatter(compoundUnit).split(value);
            if (value > -1) {
                primaryText.setText(formatNumber(values.first));
                secondaryText.setText(formatNumber(values.second));
            } else if (defaultValue != null) {
                primaryText.setText(defaultValue);
                setVisibility(View.GONE, primaryLabel, secondaryText, secondaryLabel);
            }
            primaryLabel.setText(compoundUnit.primary.getName(context));
            secondaryLabel.setText(compoundUnit.secondary.getName(context));
        } else {
            ScalarUnit scalarUnit = (ScalarUnit) unit;
            setVisibility(View.VISIBLE, primaryText, primaryLabel);
            setVisibility(View.GONE, secondaryText, secondaryLabel);
            if (value > -1) {
                primaryText.setText(formatNumber(value / scalarUnit.factor));
            } else if (defaultValue != null) {
                primaryText.setText(defaultValue);
                primaryLabel.setVisibility(View.GONE);
            }
            primaryLabel.setText(scalarUnit.getName(context));
        }
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /** Sets the numeric input of the unit on the first field, and on the second for a compound unit. */
    public static void configureInputs(BaseUnit unit, EditText primaryInput, EditText secondaryInput) {
        if (unit instanceof CompoundUnit) {
            CompoundUnit compoundUnit = (CompoundUnit) unit;
            compoundUnit.primary.setNumericInput(primaryInput);
            compoundUnit.secondary.setNumericInput(secondaryInput);
        } else {
            ((ScalarUnit) unit).setNumericInput(primaryInput);
        }
    }

    /** Formats a value stored in base units as text in the unit, e.g. "5 ft 11 in". */
    public static String formatValue(Context context, BaseUnit unit, double value) {
        if (unit instanceof CompoundUnit) {
            return new CompoundFormatter((CompoundUnit) unit).format(context, value);
        }
        return new SimpleFormatter((ScalarUnit) unit).format(context, value);
    }

    /** Copies the content at inUri to outUri, appended to what outUri holds when append is set. */
    public static void copyUriContent(Context context, Uri inUri, Uri outUri, boolean append) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(inUri);
             OutputStream out = context.getContentResolver().openOutputStream(outUri, append ? "wa" : "w")) {
            if (in == null || out == null) {
                throw new IOException("Cannot copy " + inUri + " to " + outUri);
            }
            ByteStreams.copy(in, out);
        }
    }

    /** Opens the medical ID screen over the lock screen; the context may be a service's. */
    public static void showMedicalId(Context context, AppSettings settings) {
        Intent intent = new Intent(context, LockscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the SMS alert to the emergency contacts; the context may be the application's. */
    public static void sendAlert(Context context, AppSettings settings) {
        Intent intent = new Intent(context, SmsAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Calls the emergency number from the settings. */
    public static void callEmergencyNumber(Context context, AppSettings settings) {
        Telephony.call(context, settings.getEmergencyNumber());
    }

    /** The lock-screen menu only holds the emergency call and the SMS alert, so it needs telephony. */
    public static boolean shouldShowMenu(Activity activity) {
        return canPlaceCalls(activity);
    }

    /** Searches the stored nearby-hospitals query in Google Maps around the current position. */
    public static Intent getNearbyHospitalsIntent(AppSettings settings) {
        String query = settings.defaultPrefs.getString("app.medicalid.prefs.NEARBY_HOSPITALS_QUERY",
                settings.context.getString(R.string.nearby_hospitals_query));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query) + "&z=14"));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        return intent;
    }

    /**
     * The text with a clickable contact span over each stored span that has a name and numbers.
     * The first span that fails (e.g. a range beyond the text) is logged and ends the loop.
     */
    public static Spannable formatSpans(Context context, FragmentManager fragmentManager,
            CharSequence text, List<ContactSpan> spans) {
        SpannableStringBuilder parsed = new SpannableStringBuilder();
        if (text == null) {
            return parsed;
        }
        parsed.append(text);
        if (spans == null) {
            return parsed;
        }
        try {
            for (ContactSpan span : spans) {
                String lookupKey = span.get(ContactSpan.contactLookupKey);
                app.avatar.ContactSpan clickableSpan = new app.avatar.ContactSpan(fragmentManager, lookupKey,
                        span.get(ContactSpan.name), span.getNumbers(),
                        ContactQueries.getContactPhotoUri(context, lookupKey));
                if (clickableSpan.contactName != null && clickableSpan.contactNumbers != null
                        && !clickableSpan.contactNumbers.isEmpty()) {
                    parsed.setSpan(clickableSpan, span.get(ContactSpan.spanStart),
                            span.get(ContactSpan.spanEnd), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Throwable t) {
            Timber.e(t);
        }
        return parsed;
    }


    /**
     * The photo choices under the photo view: flag 0x2 offers picking a photo from the gallery
     * ("new" when flag 0x1 says a photo is already set). A choice runs, then closes the popup.
     */
    public static ListPopupWindow createPhotoPopup(Context context, View anchorView,
            ProfilePhotoManager.GalleryPicker picker, int flags) {
        List<String> choices = new ArrayList<>();
        if ((flags & 0x2) > 0) {
            choices.add(context.getString((flags & 0x1) > 0
                    ? R.string.pick_new_photo : R.string.pick_photo));
        }
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchorView);
        popup.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, choices));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            picker.pickPhoto();
            popup.dismiss();
        });
        popup.setModal(true);
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_action_popup_min_width);
        if (anchorView.getWidth() < minWidth) {
            popup.setWidth(minWidth);
        }
        return popup;
    }


    /** The intent that opens the given screen of this app; callers add its extras. */
    public static Intent createIntent(Context context, AppSettings settings, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        String code = settings.getSecurityWriteAccessCode();
        if (code == null || code.trim().isEmpty()) {
            return intent;
        }
        // Behind a write access code the screen opens through the keypad, which hands on the extras
        // that callers put on the returned intent.
        return SecurityGuardActivity.newIntent(context, SecurityGuardActivity.AccessLevel.WRITE, intent);
    }

    /**
     * Opens the system list of battery optimization exemptions, or the battery usage screen where
     * that list is missing. target is the Activity or androidx Fragment that receives the result
     * under request code 8889.
     */
    public static void onBatteryOptimizationDialogConfirmed(Object target, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        androidx.core.util.Consumer<Intent> start = target instanceof Fragment
                ? screen -> ((Fragment) target).startActivityForResult(screen, 8889)
                : screen -> ((Activity) target).startActivityForResult(screen, 8889);
        try {
            start.accept(intent);
        } catch (ActivityNotFoundException e) {
            try {
                start.accept(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
            } catch (ActivityNotFoundException ee) {
                Crashlytics.log("No actions available for ignoring battery optimizations");
            }
        }
    }

    /** Opens the medical ID screen on the given profile as a preview (Up leads back). */
    public static void openProfile(Context context, AppSettings settings, long profileId) {
        Intent intent = new Intent(context, LockscreenActivity.class);
        intent.putExtra("EXTRA_PROFILE_ID", profileId);
        intent.putExtra("EXTRA_PREVIEW", true);
        context.startActivity(intent);
    }

    /**
     * Explains that the lock screen widget needs the app's accessibility service, then OK opens the
     * accessibility settings from target (an Activity or an androidx Fragment; the result comes
     * back under request code 8888). listener runs when the explanation is cancelled.
     */
    public static void startLockscreenWidgetActivation(Context context, Object target,
            DialogInterface.OnCancelListener listener) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.lockscreen_widget_dialog_accessibility_service_explanation,
                        context.getString(R.string.app_name)))
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    if (target instanceof Fragment) {
                        ((Fragment) target).startActivityForResult(intent, 8888);
                    } else {
                        ((Activity) target).startActivityForResult(intent, 8888);
                    }
                })
                .setOnCancelListener(listener)
                .show();
    }
}
