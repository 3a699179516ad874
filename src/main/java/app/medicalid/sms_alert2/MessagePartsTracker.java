/*
 * Tallies delivery results for the parts of one multi-part SMS. The first result creates the
 * tracker with one part already counted, and success stays true only while every reported part
 * returned RESULT_OK.
 */
package app.medicalid.sms_alert2;

import android.app.Activity;

import com.google.common.base.MoreObjects;

public final class MessagePartsTracker {
    public final int expectedParts;
    public int receivedParts;
    public boolean success;

    public MessagePartsTracker(int expectedParts, int resultCode) {
        this.expectedParts = expectedParts;
        receivedParts = 1;
        success = resultCode == Activity.RESULT_OK;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("nbPartsExpected", expectedParts)
                .add("nbPartsReceived", receivedParts)
                .add("success", success)
                .toString();
    }
}
