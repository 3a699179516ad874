/*
 * Edit-text preference gated by a PreferenceSummaryHelper: the helper's enabled flag decides
 * whether a tap reaches EditTextPreference, and the helper is bound to each row after the parent
 * binds it. setAppearanceEnabled lets callers change that flag at run time and apply it at once to
 * a row that is already bound.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import app.preference.PreferenceSummaryHelper;

public class ConfigurableAppearanceEditTextPreference extends EditTextPreference {
	public final PreferenceSummaryHelper appearance = new PreferenceSummaryHelper();

	public ConfigurableAppearanceEditTextPreference(Context context) {
		super(context);
	}

	public ConfigurableAppearanceEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfigurableAppearanceEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onAttachedToHierarchy(androidx.preference.PreferenceManager tm) {
		super.onAttachedToHierarchy(tm);
	}

	@Override
	public void onClick() {
		// Skipping super keeps the edit dialog from opening while the flag is off.
		if (appearance.enabled)
			super.onClick();
	}

	public void setAppearanceEnabled(boolean enabled) {
		appearance.enabled = enabled;
		// A null holder means there is no bound row to update, so only the flag changes.
		if (appearance.holder != null) {
			appearance.applyClickState(this, enabled);
		}
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		appearance.bind(this, holder);
	}
}
