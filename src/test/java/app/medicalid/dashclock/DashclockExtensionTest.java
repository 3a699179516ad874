/*
 * Checks that DashclockExtension publishes a visible "ICE" entry whose click intent opens
 * LockscreenActivity. The test builds the service, puts a stub IExtensionHost into the library's
 * private mHost field so that the published ExtensionData is captured, then calls onUpdateData
 * directly with the initial update reason.
 */
package app.medicalid.dashclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.medicalid.R;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DashclockExtensionTest {

    @Test
    public void publishesAnEntryThatOpensTheMedicalId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous host stub store the published data while the
        // local reference stays final.
        final ExtensionData[] published = new ExtensionData[1];
        DashclockExtension extension = Robolectric.setupService(DashclockExtension.class);
        // Stands for the DashClock app, which connects as the extension's host
        Field host = DashClockExtension.class.getDeclaredField("mHost");
        host.setAccessible(true);
        host.set(extension, new IExtensionHost.Stub() {
            // Only publishUpdate records anything; the other host callbacks are empty so the
            // extension can call them without effect.
            @Override public void publishUpdate(ExtensionData data) { published[0] = data; }
            @Override public void addWatchContentUris(String[] uris) { }
            @Override public void setUpdateWhenScreenOn(boolean b) { }
            @Override public void removeAllWatchContentUris() { }
        });

        extension.onUpdateData(DashClockExtension.UPDATE_REASON_INITIAL);

        ExtensionData data = published[0];
        assertTrue(data.visible());
        assertEquals("ICE", data.status());
        assertEquals(app.getString(R.string.widget_lockscreen_long_description), data.expandedBody());
        // The component is compared by class-name string, so a rename of LockscreenActivity needs
        // this expected value changed too.
        assertEquals("app.medicalid.lockscreen.activities.LockscreenActivity", data.clickIntent().getComponent().getClassName());
    }
}
