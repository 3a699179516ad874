package app.medicalid.sms_alert;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stands in for the host's SmsManager: Robolectric serves no SMS service, of which divideMessage
 * asks the default subscription. SmsManager.getDefault() is one instance for all test classes, so
 * this shadow is named for all of them, and for the start command, in robolectric.properties.
 */
@Implements(SmsManager.class)
public class SubscribedSmsManager extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}
