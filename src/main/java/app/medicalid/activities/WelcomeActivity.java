/*
 * Shows the terms screen and, on acceptance, runs a background task that records the acceptance
 * time, loads default data and creates a first profile if none exists. Back on the main thread,
 * the task checks four runtime permissions. If any is missing it requests all four, and navigation
 * waits for onRequestPermissionsResult; otherwise it navigates at once. The profile field is
 * written by the task and read by navigateAfterTerms to choose between the profiles list and the
 * new profile's editor.
 */
package app.medicalid.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.data.DefaultDataLoader;
import app.medicalid.db.model.Profile;
import app.medicalid.util.BatteryOptimizationHelper;
import app.medicalid.util.GenderUtils;
import app.medicalid.util.HtmlUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Welcome screen asking the user to accept the terms.
 */
public class WelcomeActivity extends ProfileActivity implements OnClickListener
{
	private FirebaseAnalytics analytics;
	private ImageView welcomeImage;
	/**
	 * Set only by TermsAcceptTask when no profile existed, and null otherwise; that null check is
	 * what decides the destination after the terms.
	 */
	private Profile profile;

	/**
	 * Runs when the user accepts the terms.
	 */
	private final class TermsAcceptTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// The acceptance timestamp is stored first, so it is saved even if the default data
			// load below fails.
			settings.sharedPreferences.edit().putLong("app.medicalid.prefs.TERMS_ACCEPTATION_DATETIME",
					System.currentTimeMillis()).apply();
			try
			{
				new DefaultDataLoader().load(getApplicationContext());
			}
			catch (Throwable ex)
			{
				// A failed default data load is logged and swallowed so profile creation and
				// navigation still happen.
				Crashlytics.logException(ex);
			}

			if (GenderUtils.countProfiles(getApplicationContext()) == 0)
			{
				profile = GenderUtils.createProfile(getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// All four are requested together even if only one is missing; the request code below
			// must match the case in onRequestPermissionsResult.
			final String[] neededPermissions = new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.SEND_SMS,
			};
			boolean havePermissions = true;

			for (int i=0; i<neededPermissions.length; i++)
			{
				if (ContextCompat.
						checkSelfPermission(WelcomeActivity.this, neededPermissions[i]) !=
						PackageManager.PERMISSION_GRANTED)
				{
					havePermissions = false;
				}
			}

			if (!havePermissions)
			{
				ActivityCompat.requestPermissions(WelcomeActivity.this, neededPermissions, 0x3E9);
			}

			if (havePermissions)
			{
				// Reached only when every permission was already granted, since otherwise
				// navigation is left to the permission callback.
				navigateAfterTerms();
			}
		}
	}

	/**
	 * Opens the profiles list, or the editor of the newly created profile.
	 */
	private void navigateAfterTerms()
	{
		// With a null profile, meaning profiles already existed, the plain list opens.
		if (profile == null)
		{
			startActivity(new Intent(getApplicationContext(),
					ProfilesActivity.class));
		}
		else
		{
			long id = profile.getId();
			Context context = getApplicationContext();

			Intent intent =
					BatteryOptimizationHelper.createProfileIntent(context, id);
			TaskStackBuilder builder = TaskStackBuilder.create(context);

			// The parent stack is added before the profile intent, so Back from the editor walks
			// up EditProfileActivity's declared parents instead of leaving the app.
			builder.addParentStack(EditProfileActivity.class);
			builder.addNextIntent(intent);

			try
			{
				builder.getPendingIntent(0, 0).send();
			}
			catch (PendingIntent.CanceledException e)
			{
				Crashlytics.logException(e);
			}
		}

		// The welcome screen finishes on both branches so it is not left on the back stack.
		finish();
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.activity_welcome;
	}

	@Override
	public void onClick(View view)
	{
		boolean isTermAccepted;

		// An accept triggers the background task, and close finishes right away; in every case an
		// accept_terms event is logged with true only for the accept button.
		switch (view.getId())
		{
			case R.id.btn_accept_terms:
				isTermAccepted = true;
				new TermsAcceptTask().execute();
				break;

			case R.id.btn_close:
				isTermAccepted = false;
				finish();
				break;


			default:
				isTermAccepted = false;
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("value", isTermAccepted);
		analytics.logEvent("accept_terms", bundle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		LinearLayout container =
				(LinearLayout) findViewById(R.id.container);
		FrameLayout.LayoutParams params =
				(FrameLayout.LayoutParams) container.getLayoutParams();

		// Landscape pins the container to the top centre, and portrait centres it; any other
		// orientation keeps the previous gravity. The cast assumes the container sits in a
		// FrameLayout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			params.gravity = Gravity.CENTER;
		}

		container.setLayoutParams(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		findViewById(R.id.btn_accept_terms).setOnClickListener(this);

		View close = findViewById(R.id.btn_close);
		TextView description = findTextView(R.id.textview_welcome_description);
		close.setOnClickListener(this);
		description.setText(HtmlUtils.fromHtml(getString(R.string.welcome_agreement_description)));
		description.setMovementMethod(LinkMovementMethod.getInstance());

		this.analytics = FirebaseAnalytics.getInstance(this);
		welcomeImage = (ImageView) findViewById(R.id.imageview_welcome);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults)
	{
		switch (requestCode)
		{
			case 0x3E9:
				// Navigation proceeds whatever the user answered, as grantResults is not examined
				// here.
				navigateAfterTerms();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Each time the activity starts, the image spins one full turn over 2000 ms, slowing
		// toward the end.
		welcomeImage.animate().rotationBy(360.0f).setDuration(2000)
				.setInterpolator(new DecelerateInterpolator()).start();
	}
}
