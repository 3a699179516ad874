/*
 * Shows a screen over the keyguard with a configured widget, its description, an action button and
 * an unlock button. onCreate picks the widget from MedicalId.widgetCatalog by the id in settings,
 * reads its description from the database or falls back to the catalog string, binds the action
 * button to a Runnable chosen by the widget's action type, and sets paddings from measured
 * heights. Permission requests made by those runnables come back to onRequestPermissionsResult
 * under request codes 0 and 1, which then start the emergency flow or the configured action.
 * onResume and onPause pair the authCallback setup with cancellationSignal, and both the unlock
 * button and the callback's b() finish the activity.
 */
package app.medicalid.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.c_2;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.activities.WidgetCatalog.WidgetInfo;
import app.medicalid.db.model.Widget;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.util.ActionLauncher;
import app.medicalid.util.ContactsPermissionUtil;
import app.medicalid.util.FontWeight;
import app.medicalid.util.PackageUtils;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.s;

/**
 * Relies on the settings and database fields and findTextView inherited from ProfileActivity, and
 * supplies its own layout through getLayoutResId.
 */
public final class CompatibilityLockscreenActivity extends ProfileActivity {

    private android.support.v4.b.a.a_2 fingerprintManager;
    private android.support.v4.b.a.a_2.a_3 authCallback;
    private android.support.v4.os.b_2 cancellationSignal;

    /**
     * Set at the start of onCreate and cleared in onDestroy, so it is non-null only while an
     * instance is alive; it holds a strong reference to that instance for that whole time.
     */
    public static CompatibilityLockscreenActivity current;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_compatibility_lock_screen;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flags are added once the window exists, so the screen is shown above the keyguard
        // and asks it to dismiss.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        PackageUtils.setUp(this);

        // Fingerprint unlock
        fingerprintManager = android.support.v4.b.a.a_2.a(this);
        // Of the four overrides only b() changes state, by finishing the activity; the other three
        // only pass a tag string, plus the error text in one case, to b.a.a_2.b.
        authCallback = new android.support.v4.b.a.a_2.a_3() {
            @Override
            public final void a() {
                b.a.a_2.b("onAuthenticationHelp");
            }

            @Override
            public final void a(CharSequence errString) {
                b.a.a_2.b("onAuthenticationError: %s", errString);
            }

            @Override
            public final void b() {
                b.a.a_2.b("onAuthenticationSucceeded");
                finish();
            }

            @Override
            public final void c() {
                b.a.a_2.b("onAuthenticationFailed");
            }
        };

        int widgetId = settings.getWidgetId();

        // Inflate and initialize the widget
        final WidgetInfo info = MedicalId.widgetCatalog.getWidgetInfo(widgetId);
        final ViewGroup parent = (ViewGroup) findViewById(R.id.container_widget);
        // Inflated with attachToRoot false so the LinearLayout itself is returned, then added to
        // container_widget explicitly.
        final LinearLayout widget = (LinearLayout) getLayoutInflater().inflate(info.layoutId, parent, false);
        parent.addView(widget);

        // Get widget description
        String description = null;
        {
            i cursor = null;
            try {
                // Selects only the DESCRIPTION column of the Widget row whose WIDGET_ID matches;
                // when no row comes back, the catalog entry's descriptionId string is used
                // instead.
                cursor = database.a(Widget.class, s.a(Widget.DESCRIPTION).a(Widget.WIDGET_ID.a(widgetId)));
                description = cursor.moveToNext()
                        ? (String) cursor.a(Widget.DESCRIPTION)
                        : getApplicationContext().getString(
                                MedicalId.widgetCatalog.getWidgetInfo(widgetId).descriptionId);
            } finally {
                // The cursor stays null if database.a throws, hence the check before closing it in
                // the finally block.
                if (cursor != null)
                    cursor.close();
            }
        }
        ((TextView) widget.findViewById(R.id.widget_description)).setText(description);
        // Applied after the description text is set so the whole inflated widget, including that
        // text, gets the thin font.
        FontWeight.THIN.apply(getApplicationContext(), widget);

        // Add onClickListener to widget description view
        findViewById(R.id.container_widget_description)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    IntentFactory.launch(
                            getApplicationContext(),
                            IntentFactory.LockscreenMode.DEFAULT);
                }
            });

        // Add onClickListener (or OnLongClickListener, based on user settings) to widget action button
        final Runnable runnable;
        final Context context = getApplicationContext();

        // Only ACTION_LAUNCH and ACTION_PERMISSIONS produce a runnable; any other action type
        // leaves it null, so the button listener below is still attached but does nothing.
        switch (info.actionType) {
        case WidgetInfo.ActionType.ACTION_LAUNCH:
            runnable = new Runnable() {
                @Override
                public final void run() {
                    // Without dial permission the request goes out with code 1, and
                    // onRequestPermissionsResult calls launchAction once it is granted, so the
                    // action runs on either path.
                    if (!ContactsPermissionUtil.hasDialPermission(context)) {
                        ContactsPermissionUtil.requestDialPermission(
                                CompatibilityLockscreenActivity.this, 1);
                    } else {
                        launchAction();
                    }
                }
            };
            break;
        case WidgetInfo.ActionType.ACTION_PERMISSIONS:
            runnable = new Runnable() {
                @Override
                public final void run() {
                    // With both SMS and location permission the emergency flow starts at once;
                    // otherwise, if android.support.v4.app.a_2.a returns true for any of the three
                    // permissions a rationale dialog is shown first, and in every other case the
                    // request with code 0 goes out directly.
                    if (ContactsPermissionUtil.hasSmsPermission(context) && ContactsPermissionUtil.hasLocationPermission(context)) {
                        // We have permission to continue
                        IntentFactory.launchEmergency(CompatibilityLockscreenActivity.this, true);
                    } else if (android.support.v4.app.a_2.a(CompatibilityLockscreenActivity.this, Manifest.permission.SEND_SMS)
                            || android.support.v4.app.a_2.a(CompatibilityLockscreenActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || android.support.v4.app.a_2.a(CompatibilityLockscreenActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show a dialog explaining the necessary permissions
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompatibilityLockscreenActivity.this);
                        builder.setMessage(getString(R.string.permission_rationale_device_location_and_sending_sms));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                ContactsPermissionUtil.requestEmergencyPermissions(
                                        CompatibilityLockscreenActivity.this, 0);
                            }
                        });
                        builder.show();
                    } else {
                        ContactsPermissionUtil.requestEmergencyPermissions(
                                CompatibilityLockscreenActivity.this, 0);
                    }
                }
            };
            break;
        default:
            runnable = null;
        }

        final View widgetActionView = findViewById(R.id.container_widget_action);
        // Guarded because the layout may lack container_widget_action; then no listener is bound.
        if (widgetActionView != null) {
            // Only the exact string "0" gives a plain click; any other value binds a long click,
            // which returns true so the press is consumed.
            if (settings.getActivationMode().equals("0")) {
                widgetActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            } else {
                widgetActionView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        if (runnable != null) {
                            runnable.run();
                        }
                        return true;
                    }
                });
            }
        }

        // Animate "wave" around unlock button
        findViewById(R.id.button_overlay).startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wave));

        // Add onClickListener to unlock button
        findViewById(R.id.button_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        final View unlockButtonContainer = findViewById(R.id.container_button_unlock);

        final TextView unlockButtonDescription = findTextView(
                R.id.unlock_button_description);
        if (settings.showUnlockDescription()) {
            // show unlock button text
            unlockButtonDescription.setVisibility(View.VISIBLE);
        } else {
            // hide unlock button text
            unlockButtonDescription.setVisibility(View.GONE);
        }

        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports the height it wants
        // regardless of the screen.
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        unlockButtonContainer.measure(0, 0);
        parent.measure(0, 0);

        // Free space is split so the top gets a fifth of it and the bottom half of what is left
        // after the top padding and the button container's height; e.g. screen 1920, widget 900,
        // button 300 gives total 720, top 144 and bottom (720 - 144 - 300) / 2 = 138.
        final int totalVerticalPadding = screenHeight
                - (parent.getMeasuredHeight() + unlockButtonContainer.getMeasuredHeight());
        final int topVerticalPadding =  totalVerticalPadding / 5;
        final int bottomVerticalPadding = (totalVerticalPadding - topVerticalPadding
                - unlockButtonContainer.getMeasuredHeight()) / 2;

        // Only the top padding of the widget container and the bottom padding of the button
        // container change; the other sides keep their current padding.
        parent.setPadding(
                parent.getPaddingLeft(),
                topVerticalPadding,
                parent.getPaddingRight(),
                parent.getPaddingBottom());

        unlockButtonContainer.setPadding(
                unlockButtonContainer.getPaddingLeft(),
                unlockButtonContainer.getPaddingTop(),
                unlockButtonContainer.getPaddingRight(),
                bottomVerticalPadding);
    }

    /**
     * Shared by the dial-permission runnable and the code 1 permission result, so both paths
     * launch the same settings.getActionTarget() value.
     */
    private void launchAction() {
        ActionLauncher.launch(
                this,
                settings.getActionTarget());
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        current = null;
    }

    @Override
    protected final void onPause() {
        // cancellationSignal is only created in onResume when all its checks pass, so it can still
        // be null here; b() is called before super.onPause.
        if (cancellationSignal != null) {
            cancellationSignal.b();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Codes 0 and 1 match those passed by the action runnables; any other code goes to the
        // superclass.
        switch (requestCode) {
        case 0: // emergency permissions
            // An empty grantResults array does nothing; the emergency flow starts as soon as
            // SEND_SMS is granted, even if location was refused.
            if (grantResults.length > 0) {
                boolean enableEmergency = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.SEND_SMS)
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        enableEmergency = true;
                        break;
                    }
                }
                if (enableEmergency) {
                    // We have permission to continue
                    IntentFactory.launchEmergency(this, true);
                }
            }
            break;
        case 1: // dial permission
            // Only the first result entry is checked, since the request with code 1 comes from
            // requestDialPermission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchAction();
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // All three conditions must hold: two checks on fingerprintManager and USE_FINGERPRINT
        // granted through c_2.a; each passing resume creates a new cancellationSignal and hands it
        // with authCallback to fingerprintManager.a.
        if (fingerprintManager.b()
                && fingerprintManager.a()
                && c_2.a(this, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED) {
            cancellationSignal = new android.support.v4.os.b_2();
            fingerprintManager.a(cancellationSignal, authCallback);
        }
    }

}
