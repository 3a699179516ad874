/*
 * Shows numbered steps for installing the lock screen widget, plus a button into settings, and
 * records that the instructions were shown. While the screen is visible, onResume and onNewIntent
 * check whether a widget is now installed or overlay mode is active. If so, they leave for the
 * widget chooser, or for the profiles list when the NO_HISTORIC extra is set. The step fragments
 * are added only on first creation, skipping the first two steps on older platforms.
 */
package app.medicalid.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.t;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.activities.settings.SettingsActivity;
import app.medicalid.db.AppSettings;
import app.medicalid.fragments.WidgetInstallationInstructionFragment;
import app.medicalid.lockscreen.IntentFactory;

import com.crashlytics.android.Crashlytics;

public class WidgetInstallationInstructionsActivity extends ProfileActivity
{
	private AppSettings preferences;
	/**
	 * Titles in display order; the onCreate loop pairs each with a step number.
	 */
	private static final int[] stepTitleIds = new int[] {
		R.string.widget_installation_step1,
		R.string.widget_installation_step2,
		R.string.widget_installation_step3,
		R.string.widget_installation_step4
	};

	private boolean isNoHistoric()
	{
		// Defaults to false when the extra is absent; when true, it changes the theme, the title
		// and the redirect target.
		return getIntent().getBooleanExtra("NO_HISTORIC", false);
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.activity_widget_installation_instructions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (isNoHistoric())
		{
			// The theme has to be set before super.onCreate builds the views, or it would not
			// apply.
			super.setTheme(R.style.MedicalId);
			super.setTitle(R.string.app_name);
		}

		super.onCreate(savedInstanceState);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		ActionBar actionbar = getDelegate().getSupportActionBar();
		actionbar.setElevation((float) getResources()
				.getDimensionPixelSize(R.dimen.elevation));
		actionbar.a();

		LinearLayout container = (LinearLayout)
				findViewById(R.id.widget_installation_container);
		// Add a button opening the settings
		View view = getLayoutInflater()
				.inflate(R.layout.fragment_widget_installation_btn, container);
		TextView btn = (TextView)
				view.findViewById(R.id.widget_installation_button);
		btn.findViewById(R.id.widget_installation_button)
				.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(
						getApplicationContext(), SettingsActivity.class);
				startActivity(intent);
				finish();
			}
		});

		preferences = new AppSettings(getApplicationContext());

		// After recreation the fragment manager restores the fragments already added, so adding
		// them again would duplicate the steps.
		if (savedInstanceState == null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			int offset = 0;
			int i = 0;

			if (Build.VERSION.SDK_INT < 19)
			{
				// Before KitKat the first two steps are skipped
				i = 2;
				// With i = 2 and offset -2, the titles for steps 3 and 4 are shown numbered 1 and
				// 2.
				offset = -2;
			}

			for (; i < stepTitleIds.length; i++)
			{
				transaction.a(R.id.instructions_container,
						WidgetInstallationInstructionFragment
								.newInstance(i + offset + 1, stepTitleIds[i]));
			}

			try
			{
				transaction.b();
			}
			catch (Throwable ex)
			{
				// A failure in b() is logged instead of crashing the screen.
				Crashlytics.logException(ex);
			}
		}

		// Written on every creation, so the flag is set as soon as the screen has been opened
		// once.
		preferences.sharedPreferences.edit().
				putBoolean("app.medicalid.prefs.LOCKSCREEN_WIDGET_INSTALLATION_INSTRUCTIONS_DISPLAYED", true).apply();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Same check as onResume, applied when the activity is brought back with a new intent.
		if (IntentFactory.isWidgetInstalled(getApplicationContext()) ||
				preferences.getLockscreenMode() == AppSettings.LockscreenMode.OVERLAY)
		{
			Class<?> activityClass = WidgetChooserActivity.class;
			if (isNoHistoric())
			{
				activityClass = ProfilesActivity.class;
			}

			Intent i = new Intent(this, activityClass);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The home button is consumed here and handled by t.a, not by the superclass.
			t.a(this);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Checked on each resume so the user is moved on once a widget has been added or overlay
		// mode is on; the zero transition avoids visible animation.
		if (IntentFactory.isWidgetInstalled(getApplicationContext()) ||
				preferences.getLockscreenMode() == AppSettings.LockscreenMode.OVERLAY)
		{
			Class<?> activityClass = WidgetChooserActivity.class;
			if (isNoHistoric())
			{
				activityClass = ProfilesActivity.class;
			}

			startActivity(new Intent(getApplicationContext(), activityClass));
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
