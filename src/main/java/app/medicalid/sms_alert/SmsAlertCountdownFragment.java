/*
 * Shows a seconds countdown before the alert goes out, and lets the user cancel or send at once.
 * onCreate reads the delay, emergency number and contact flag from the arguments, and onCreateView
 * wires the cancel and send-now buttons. onActivityCreated starts a CountdownViewModel countdown
 * and shows each value; when it reaches 0, or send-now is tapped, the fragment reports
 * COUNTING_DOWN to the activity, and cancel reports CANCEL. Every report goes through
 * stageListener cast to SmsAlertActivity, so the host must be that activity.
 */
package app.medicalid.sms_alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.medicalid.R;

import app.medicalid.sms_alert2.CountdownViewModel;
import app.medicalid.sms_alert2.SmsSendState;

import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;

public class SmsAlertCountdownFragment extends SmsAlertStageListenerFragment
{
    public TextView counterText;
    public TextView descriptionText;

    public int initialCountdown;
    public String emergencyNumber;
    public boolean hasAlertContacts;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only the no-contact case replaces the layout's description, with a text that includes
        // the emergency number the alert falls back to.
        if (!hasAlertContacts)
        {
            descriptionText.setText(
                    requireContext().getString(
                            R.string.alert_action_description_no_emergency_contact,
                    emergencyNumber
                    )
            );
        }

        // The delay arrives in milliseconds and is truncated to whole seconds, so 10000 becomes 10
        // and 2500 becomes 2.
        new ViewModelProvider(this)
                .get(CountdownViewModel.class)
                .startCountdown(
                        1000,
                        1,
                        initialCountdown / 1000
                ).observe(
                        getViewLifecycleOwner(),
                        integer -> {
                            // Each value the countdown emits is shown as a plain number in the
                            // default locale.
                            if (counterText != null)
                                counterText.setText(String.format(Locale.getDefault(), "%d", integer));

                            // Reaching 0 ends the stage exactly as the send-now button does; a
                            // null stageListener skips the report.
                            if (integer == 0 && stageListener != null)
                                ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.COUNTING_DOWN);
                        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: a 0 ms delay, no alert contacts and a
        // null emergency number.
        Bundle args = getArguments();
        if (args != null)
        {
            initialCountdown = args.getInt("COUNTDOWN_INITIAL_VALUE_KEY");
            hasAlertContacts = args.getBoolean("HAS_ALERT_CONTACTS_KEY");
            emergencyNumber = args.getString("EMERGENCY_NUMBER_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(
                R.layout.sms_alert_countdown_fragment, container, false);

        // attach views
        counterText = root.findViewById(R.id.counter);
        descriptionText = root.findViewById(R.id.description);

        // Cancel reports CANCEL, which makes the activity finish without sending.
        root.findViewById(R.id.cancel_button).setOnClickListener(
                v -> {
                    if (stageListener != null)
                        ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.CANCEL);
                }
        );

        root.findViewById(R.id.send_immediately_button).setOnClickListener(
                v -> {
                    if (stageListener != null)
                        ((SmsAlertActivity) stageListener).onStageFinished(SmsSendState.COUNTING_DOWN);
                }
        );

        return root;
    }
}
