package app.medicalid.lockscreen.activities;

import app.medicalid.util.MedicalIdUtils;

import android.app.KeyguardManager;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.database.AppSettings;
import app.lockscreen.overlay.EnableLockscreenTask;
import app.lockscreen.overlay.RefreshLockscreenTask;
import app.lockscreen.overlay.ResetWidgetTask;
import app.medicalid.MedicalId;
import app.medicalid.R;

import java.util.Locale;

/**
 * Window drawn over the keyguard with a date and clock, an emergency call button, an ICE button, a
 * send alert button and an unlock padlock. Each part is shown according to its preference (all
 * default to on) and styled from AppSettings.
 */
public final class LockscreenOverlayActivity extends AppCompatActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockscreen_widget_overlay);

		// From Android O the keyguard is dismissed through KeyguardManager; older releases use the
		// window flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (mKeyguardManager != null) {
				// A null callback means the outcome of the dismiss request is not reported back.
				mKeyguardManager.requestDismissKeyguard(this, null);
			}
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		// Prepare the window for showing over the lock screen
		MedicalIdUtils.setupActivity(this);

		// Set orientation to portrait if we are on a phone
		setRequestedOrientation(
				getApplicationContext().getResources().getBoolean(R.bool.is_tablet)
						? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		);

		// Grab the current settings
		final AppSettings settings = new AppSettings(getApplicationContext());
		TextClock textClock;
		TextView textView;

		// Set the date format
		textClock = (TextClock) findViewById(R.id.textclock_date);

		final TextClock btc = findViewById(R.id.textclock_time);

		// Skeleton "EddMMM" asks for weekday, day and short month. The locale picks the order and
		// separators. Both formats use the same pattern because a date has no hour field.
		textClock.setFormat12Hour(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EddMMM")); // daily view - don't show year
		textClock.setFormat24Hour(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EddMMM")); // daily view - don't show year

		// Change the digital clock visibility according to what user has set in the preferences
		final boolean displayDigitalClock = settings.defaultPrefs
				.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_DIGITAL_CLOCK",
						true);

		// The date and the time clocks are shown or hidden together.
		if (displayDigitalClock) {
			textClock.setVisibility(View.VISIBLE);
			btc.setVisibility(View.VISIBLE);
		} else {
			textClock.setVisibility(View.GONE);
			btc.setVisibility(View.GONE);
		}

		// Emergency call button, shown if the preference is set to "on"
		LinearLayout buttonLayout = findViewById(R.id.linearlayout_emergency_call_button);

		if (settings.defaultPrefs
				.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON",
						true)) {
			// Set the click event for the emergency call button
			buttonLayout.setOnClickListener(
					new RefreshLockscreenTask(
							this,
							settings
					)
			);

			final ColorStateList rippleColorStateList = ColorStateList.valueOf(
					settings.getLockscreenOverlayEmergencyCallButtonBackgroundRippleColor());

			// Set normal background color
			final GradientDrawable backgroundDrawable = new GradientDrawable();

			backgroundDrawable.setColor(settings.getLockscreenOverlayEmergencyCallButtonBackgroundColor());

			// Corner radius
			final int radiusInPixels = MedicalIdUtils.dpToPx(settings.getLockscreenOverlayEmergencyCallButtonCornerRadius());
			backgroundDrawable.setCornerRadius(radiusInPixels);

			// Ripple drawn over the background color
			final RippleDrawable rd = new RippleDrawable(
					rippleColorStateList,
					backgroundDrawable,
					null);

			buttonLayout.setBackground(rd);

			// Button elevation
			buttonLayout.setElevation(settings.getLockscreenOverlayEmergencyCallButtonElevation());

			// Set text and text color
			textView = (TextView) findViewById(R.id.textview_emergency_call_button);

			// An unset label preference falls back to the string resource.
			textView.setText(settings.defaultPrefs
					.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_EMERGENCY_CALL_BUTTON_LABEL",
							settings.context
									.getString(R.string.default_lockscreen_overlay_emergency_call_button_label)));
			textView.setTextColor(settings.getLockscreenOverlayEmergencyCallButtonLabelColor());
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

		// ICE button, shown if the preference is set to "on"
		buttonLayout = (LinearLayout) findViewById(R.id.linearlayout_ice_button);

		if (settings.defaultPrefs
				.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON",
						true)) {
			// Set the click event for the ICE button
			buttonLayout.setOnClickListener(
					new EnableLockscreenTask(
							this,
							settings
					)
			);

			final ColorStateList rippleColorStateList = ColorStateList
					.valueOf(settings.getLockscreenOverlayIceButtonBackgroundRippleColor());

			// Set normal background color
			final GradientDrawable backgroundDrawable = new GradientDrawable();

			backgroundDrawable.setColor(settings.getLockscreenOverlayIceButtonBackgroundColor());

			// Corner radius
			final int radiusInPixels = MedicalIdUtils.dpToPx(settings.getLockscreenOverlayIceButtonCornerRadius());
			backgroundDrawable.setCornerRadius(radiusInPixels);

			// Ripple drawn over the background color
			final RippleDrawable rd = new RippleDrawable(
					rippleColorStateList,
					backgroundDrawable,
					null);

			buttonLayout.setBackground(rd);

			// Button elevation
			buttonLayout.setElevation(settings.getLockscreenOverlayIceButtonElevation());

			// Star of life
			ImageView imageView = findViewById(R.id.imageview_star_of_life);

			imageView.setColorFilter(settings.getLockscreenOverlayIceButtonStarOfLifeColor());

			// Set text and text color
			textView = (TextView) findViewById(R.id.textview_ice_button);

			textView.setText(settings.defaultPrefs
					.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_ICE_BUTTON_LABEL",
							settings.context
									.getString(R.string.default_lockscreen_overlay_ice_button_label)));
			textView.setTextColor(settings.getLockscreenOverlayIceButtonLabelColor());
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

		// Send alert button, shown if the preference is set to "on"
		buttonLayout = (LinearLayout) findViewById(R.id.linearlayout_send_alert_button);
		MedicalId.isReleaseBuild();

		if (settings.defaultPrefs
				.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON",
						true)) {
			// Set the click event for the SMS button
			buttonLayout.setOnClickListener(
					new ResetWidgetTask(
							this,
							settings
					)
			);

			final ColorStateList rippleColorStateList = ColorStateList
					.valueOf(settings.getLockscreenOverlaySendAlertButtonBackgroundRippleColor());

			// Set normal background color
			final GradientDrawable backgroundDrawable = new GradientDrawable();

			backgroundDrawable
					.setColor(settings.getLockscreenOverlaySendAlertButtonBackgroundColor());

			// Corner radius
			final int radiusInPixels = MedicalIdUtils.dpToPx(settings.getLockscreenOverlaySendAlertButtonCornerRadius());
			backgroundDrawable.setCornerRadius(radiusInPixels);

			// Ripple drawn over the background color
			final RippleDrawable rd = new RippleDrawable(
					rippleColorStateList,
					backgroundDrawable,
					null);

			buttonLayout.setBackground(rd);

			// Button elevation

			buttonLayout.setElevation(settings.getLockscreenOverlaySendAlertButtonElevation());

			// Set text and text color
			textView = (TextView) findViewById(R.id.textview_send_alert_button);

			textView.setText(settings.defaultPrefs
					.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_SEND_ALERT_BUTTON_LABEL",
							settings.context
									.getString(R.string.default_lockscreen_overlay_send_alert_button_label)));
			textView.setTextColor(settings.getLockscreenOverlaySendAlertButtonLabelColor());
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

		// Add the unlock padlock button
		final FrameLayout framelayout = findViewById(R.id.framelayout_unlock_button);
		// The label is fetched before the check because the else branch hides it as well as the
		// frame.
		textView = (TextView) findViewById(R.id.textview_unlock_button_label);

		if (settings.defaultPrefs
				.getBoolean("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON",
						true)) {
			final ImageView imageView = findViewById(R.id.imageview_unlock_button);
			final ImageView overlay = findViewById(R.id.imageview_unlock_button_overlay);

			imageView.setColorFilter(settings.getLockscreenOverlayUnlockButtonPadlockColor());
			overlay.setColorFilter(settings.getLockscreenOverlayUnlockButtonCircleColor());

			// Set Wave animation
			final Animation wave = AnimationUtils
					.loadAnimation(getApplicationContext(), R.anim.wave);

			// Only the circle overlay pulses; the padlock image stays still.
			overlay.startAnimation(wave); // start the animation

			// Set text and text color
			textView.setText(settings.defaultPrefs
					.getString("app.medicalid.prefs.LOCKSCREEN_OVERLAY_UNLOCK_BUTTON_LABEL",
							settings.context
									.getString(R.string.default_lockscreen_overlay_unlock_button_label)));
			textView.setTextColor(settings.getLockscreenOverlayUnlockButtonLabelColor());

			// Clicking the padlock closes this Activity
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					finish();
				}
			});

			framelayout.setVisibility(View.VISIBLE);
		} else {
			framelayout.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}

		// Only the 24-hour format is changed here; the 12-hour format stays as the layout defines
		// it.
		btc.setFormat24Hour(DateFormat.getBestDateTimePattern(Locale.getDefault(), "kk:mm"));

		final ConstraintLayout constraintLayout = findViewById(R.id.container);

		final ConstraintSet set = new ConstraintSet();

		set.clone(constraintLayout);

		// The ICE button's width follows its start and end constraints.
		set.constrainWidth(R.id.linearlayout_ice_button, 0);

		// The top margin goes on the clock when it is shown, otherwise on the ICE button
		final int topId;

		if (displayDigitalClock)
			topId = R.id.textclock_time;
		else
			topId = R.id.linearlayout_ice_button;

		// The overlay margin setting is in dp and is converted before use.
		set.connect(topId, ConstraintSet.TOP,
				ConstraintSet.PARENT_ID, ConstraintSet.TOP,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlayMarginTop()));

		// Each button gets equal start and end margins from its own setting. This keeps it centred
		// with inset sides.
		set.connect(
				R.id.linearlayout_emergency_call_button,
				ConstraintSet.END,
				ConstraintSet.PARENT_ID,
				ConstraintSet.END,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlayEmergencyCallButtonMarginsLeftRight())
		);
		set.connect(
				R.id.linearlayout_emergency_call_button,
				ConstraintSet.START,
				ConstraintSet.PARENT_ID,
				ConstraintSet.START,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlayEmergencyCallButtonMarginsLeftRight())
		);

		set.connect(
				R.id.linearlayout_ice_button,
				ConstraintSet.END,
				ConstraintSet.PARENT_ID,
				ConstraintSet.END,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlayIceButtonMarginsLeftRight())
		);
		set.connect(
				R.id.linearlayout_ice_button,
				ConstraintSet.START,
				ConstraintSet.PARENT_ID,
				ConstraintSet.START,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlayIceButtonMarginsLeftRight())
		);

		set.connect(
				R.id.linearlayout_send_alert_button,
				ConstraintSet.END,
				ConstraintSet.PARENT_ID,
				ConstraintSet.END,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlaySendAlertButtonMarginsLeftRight())
		);
		set.connect(
				R.id.linearlayout_send_alert_button,
				ConstraintSet.START,
				ConstraintSet.PARENT_ID,
				ConstraintSet.START,
				MedicalIdUtils.dpToPx(settings
						.getLockscreenOverlaySendAlertButtonMarginsLeftRight())
		);

		set.applyTo(constraintLayout);
	}
}
