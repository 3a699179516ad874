package app.medicalid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Describes the device, its build and the installed app for feedback mails.
 */
public class Device {

    private Device() {}

    /** Manufacturer and model, e.g. "Google Pixel 4". */
    public static String getDeviceInfo() {
        return MedicalIdUtils.getDeviceModel();
    }

    /** The build's display id and fingerprint. */
    public static String getBuildInfo() {
        return Build.DISPLAY + " (" + Build.FINGERPRINT + ")";
    }

    /** Package name with version name and code, or the package name alone if it cannot be read. */
    public static String getAppInfo(Context context) {
        String packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageName + " " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
