/*
 * Checkbox preference whose clicks and row appearance go through a PreferenceSummaryHelper: the
 * helper's enabled flag decides whether a tap reaches the checkbox, and the helper is bound to
 * each row after the checkbox has bound it.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import app.preference.PreferenceSummaryHelper;

public class ConfigurableAppearanceCheckBoxPreference extends CheckBoxPreference {
	/**
	 * Public and final, so callers change the helper's state but never replace the helper.
	 */
	public final PreferenceSummaryHelper appearance = new PreferenceSummaryHelper();

	public ConfigurableAppearanceCheckBoxPreference(Context context) {
		super(context);
	}

	public ConfigurableAppearanceCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfigurableAppearanceCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onAttachedToHierarchy(androidx.preference.PreferenceManager tm) {
		super.onAttachedToHierarchy(tm);
	}

	@Override
	public void onClick() {
		// When the flag is off the tap is dropped, so the checked state does not toggle; the flag
		// is read on every tap, so a change applies without rebinding.
		if (appearance.enabled)
			super.onClick();
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Runs after super so the helper works on views the checkbox has already filled.
		appearance.bind(this, holder);
	}
}
