/*
 * Counts down for the given time, refreshing a number and a pluralized seconds label about every
 * 500 ms, and hides both when it finishes. When there is no emergency contact, the constructor
 * also replaces the description with a text that names the user.
 */
package app.medicalid.sms_alert;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.medicalid.R;

class AlertCountDownTimer extends CountDownTimer {

	private final Context context;
	private final TextView counterText;
	private final TextView secondsText;

	AlertCountDownTimer(Context context, View rootView, String userFullName, int millisInFuture, boolean noEmergencyContact) {
		super(millisInFuture, 500);
		this.context = context;
		this.counterText = rootView.findViewById(R.id.counter);
		this.secondsText = rootView.findViewById(R.id.seconds);

		if (noEmergencyContact) {
			((TextView) rootView.findViewById(R.id.description)).setText(context.getResources().getString(R.string.alert_action_description_no_emergency_contact, userFullName));
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms left shows 4.
		int seconds = (int) (millisUntilFinished / 1000);
		counterText.setText(String.format("%d", seconds));
		secondsText.setText(context.getResources().getQuantityString(R.plurals.number_of_seconds_remaining, seconds));
	}

	@Override
	public void onFinish() {
		counterText.setVisibility(View.GONE);
		secondsText.setVisibility(View.GONE);
	}
}
