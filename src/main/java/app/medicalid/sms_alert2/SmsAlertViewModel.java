/*
 * ViewModel that builds one AlertContactStore from the application context and keeps it for as
 * long as the ViewModel lives.
 */
package app.medicalid.sms_alert2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.database.AlertContactStore;

public class SmsAlertViewModel extends AndroidViewModel {
    /** Store for the alert contacts. */
    public final AlertContactStore contactRepository;

    public SmsAlertViewModel(Application app) {
        super(app);
        contactRepository = new AlertContactStore(app.getApplicationContext());
    }
}
