/*
 * Base fragment giving each SMS alert stage a public stageListener field to notify.
 */
package app.medicalid.sms_alert;

import androidx.fragment.app.Fragment;

import app.medicalid.sms_alert2.SendStateListener;

public class SmsAlertStageListenerFragment extends Fragment {
    public SendStateListener stageListener;
}
