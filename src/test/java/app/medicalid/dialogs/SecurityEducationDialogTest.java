/*
 * Shows SecurityEducationDialog inside a bare AppCompatActivity with a recording listener assigned
 * straight to its educationListener field. It then clicks both buttons and checks that each
 * callback receives the fragment's own Dialog instance.
 */
package app.medicalid.dialogs;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.medicalid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityEducationDialogTest {

    @Test
    public void buttonsReachTheListenerWithTheDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Slot 0 records the flat button's dialog and slot 1 the raised button's.
        final Dialog[] clicked = new Dialog[2];
        SecurityEducationDialog dialog = SecurityEducationDialog.newInstance();
        dialog.educationListener = new SecurityEducationDialog.SecurityEducationListener() {
            @Override public void onFlatButtonClick(Dialog d) { clicked[0] = d; }
            @Override public void onRaisedButtonClick(Dialog d) { clicked[1] = d; }
        };
        dialog.show(activity.getSupportFragmentManager(), "security");
        // Idling the main looper runs the pending fragment transaction, so getView and getDialog
        // return the created views below.
        shadowOf(Looper.getMainLooper()).idle();

        // The raised button is clicked first; each callback writes its own slot, so the click
        // order does not affect the assertions.
        dialog.getView().findViewById(R.id.button_raised).performClick();
        dialog.getView().findViewById(R.id.button_flat).performClick();
        assertSame(dialog.getDialog(), clicked[1]);
        assertSame(dialog.getDialog(), clicked[0]);
    }
}
