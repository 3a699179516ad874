package app.medicalid.lockscreen;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import app.lockscreen.AlarmStateReceiver;
import app.lockscreen.LockscreenReceiver;

import com.google.common.collect.ImmutableSet;

import timber.log.Timber;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Accessibility service of the app which hides the lockscreen widget while certain apps are open.
 *
 * <p>Example: Display apps such as the phone or camera apps in front of the widget.
 */
public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    /**
     * Receiver for the alarm app broadcasts registered with {@link #buildWakeupFilter()}.
     */
    public AlarmStateReceiver wakeupReceiver;

    /**
     * Receiver which listens to the widget visibility broadcasts and to the screen turning on/off or being unlocked.
     */
    public LockscreenReceiver screenReceiver;

    /**
     * Set of names of the packages which should be displayed in front of the widget.
     */
    public Set<String> exemptPackages;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Only window state changes are considered. Other event types neither hide nor show
            // the widget.
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

                if (event.getPackageName() != null && event.getClassName() != null) {
                    ComponentName componentName = new ComponentName(
                            event.getPackageName().toString(),
                            event.getClassName().toString()
                    );
                    ActivityInfo activityInfo = null;
                    try {
                        // Windows whose class is not a resolvable activity throw
                        // NameNotFoundException, are never treated as exempt, and may still lead
                        // to showing the widget.
                        activityInfo = getPackageManager().getActivityInfo(componentName, 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    boolean wasValid = activityInfo != null;

                    // Hide the widget while an activity of an exempt package is shown.
                    if (wasValid
                            && exemptPackages.contains(componentName.getPackageName())) {
                        // nanoTime is monotonic, so changes to the wall clock do not affect the
                        // 2.5 second delay.
                        lastHideTime = System.nanoTime();
                        Intent intent = new Intent("app.medicalid.ACTION_HIDE_WIDGET");
                        getApplicationContext().sendBroadcast(intent);
                        return;
                    }
                }
                // Show the widget again once 2.5 seconds have passed since it was hidden.
                if (lastHideTime > -1 && (System.nanoTime() - lastHideTime) > 2_500_000_000L) {
                    // Resetting to -1 means one show broadcast per hide. The delay is only checked
                    // on a later window change, for example one arriving 1 second after a hide
                    // leaves the widget hidden.
                    lastHideTime = -1;
                    Intent intent = new Intent("app.medicalid.ACTION_SHOW_WIDGET");
                    getApplicationContext().sendBroadcast(intent);
                }
            }
        } catch (Throwable e) {
            // Any throwable is logged instead of propagating out of the event callback.
            Timber.e(e);
        }
    }

    /**
     * -1 means no hide is pending.
     */
    public long lastHideTime = -1;

    @Override
    public void onDestroy() {
        try {
            // If the first unregister throws, the second is skipped. Either way the error is
            // logged and super.onDestroy still runs.
            unregisterReceiver(wakeupReceiver);
            unregisterReceiver(screenReceiver);
        } catch (Throwable e) {
            Timber.e(e);
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        try {
            wakeupReceiver = new AlarmStateReceiver();
            screenReceiver = new LockscreenReceiver();

            // A set collapses duplicates, since the queries below can return the same package
            // several times.
            ImmutableSet.Builder<String> exemptPackagesBuilder = ImmutableSet.builder();

            // Manual list of known packages which should be revealed above the lockscreen widget.
            exemptPackagesBuilder.add("com.android.emergency");
            exemptPackagesBuilder.add("com.android.phone");
            exemptPackagesBuilder.add("com.facebook.orca");
            exemptPackagesBuilder.add("com.google.android.apps.tachyon");
            exemptPackagesBuilder.add("com.google.android.googlequicksearchbox");
            exemptPackagesBuilder.add("com.google.android.talk");
            exemptPackagesBuilder.add("com.samsung.android.app.contacts");
            exemptPackagesBuilder.add("com.samsung.android.app.telephonyui");
            exemptPackagesBuilder.add("com.skype.raider");
            exemptPackagesBuilder.add("com.whatsapp");
            exemptPackagesBuilder.add("org.thoughtcrime.securesms");

            // Query for all clocks installed on the device.
            exemptPackagesBuilder.addAll(queryActivityPackages(getPackageManager(), AlarmClock.ACTION_SHOW_ALARMS));

            // Query for camera app packages.
            exemptPackagesBuilder.addAll(queryActivityPackages(getPackageManager(), MediaStore.ACTION_IMAGE_CAPTURE));
            exemptPackagesBuilder.addAll(
                    queryActivityPackages(getPackageManager(), MediaStore.ACTION_IMAGE_CAPTURE_SECURE));

            exemptPackages = exemptPackagesBuilder.build();

            // Receivers are registered only after the exempt set is built, within the same try.
            registerReceiver(wakeupReceiver, buildWakeupFilter());

            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("app.medicalid.ACTION_HIDE_WIDGET");
            screenFilter.addAction("app.medicalid.ACTION_SHOW_WIDGET");
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Priority orders ordered-broadcast delivery, and 999 places this receiver ahead of
            // lower-priority ones.
            screenFilter.setPriority(999);
            registerReceiver(screenReceiver, screenFilter);

        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Shorthand method to query for the packages of all apps which can handle a specific intent action, thus resolving
     * activities.
     *
     * @param packageManager The package manager to query.
     * @param intentAction   The action of the implicit intent to query.
     *                       All activities handling this action will be added to the package list.
     * @return The list of package names, which may contain duplicates.
     */
    public static List<String> queryActivityPackages(final PackageManager packageManager, final String intentAction) {
        int compatFlag = PackageManager.MATCH_ALL;
        // MATCH_ALL exists only from API 23 (M). Older releases use MATCH_DEFAULT_ONLY, which
        // returns only activities in the default category.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            compatFlag = PackageManager.MATCH_DEFAULT_ONLY;
        }
        // Each resolved activity yields its package, so an app with several matching activities
        // appears several times.
        return packageManager.queryIntentActivities(new Intent(intentAction), compatFlag)
                .stream()
                .map(x -> x.activityInfo.packageName)
                .collect(Collectors.toList());
    }

    public final IntentFilter buildWakeupFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : AlarmStateReceiver.alarmActions) {
            // Every action from AlarmStateReceiver.alarmActions is added, followed by three
            // further wake-up actions.
            filter.addAction(action);
        }
        filter.addAction("com.changemystyle.gentlewakeup.onDestroy");
        filter.addAction("com.changemystyle.gentlewakeup.onWindowsFocusChanged");
        filter.addAction("com.changemystyle.gentlewakeup.startWakeup");
        // The lowest possible priority places this receiver after all others for ordered
        // broadcasts.
        filter.setPriority(Integer.MIN_VALUE);
        return filter;
    }

    /**
     * Queries whether this accessibility service is enabled.
     *
     * @param context Context of the app used to retrieve the accessibility manager and the app's package name.
     * @return Whether an enabled accessibility service of this app's package is this service.
     */
    public static boolean isServiceEnabled(final Context context) {
        // A missing accessibility manager yields false.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null) {
            String packageName = context.getPackageName();
            String simpleName = AccessibilityService.class.getSimpleName();
            for (AccessibilityServiceInfo info : am.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
                // A service ID is matched by this package as prefix and this class's simple name
                // as suffix.
                if (info.getId().startsWith(packageName) && info.getId().endsWith(simpleName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
