/*
 * List preference whose selection dialog opens only while its PreferenceSummaryHelper is enabled;
 * the helper is bound to each row after ListPreference binds it.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.preference.PreferenceSummaryHelper;

public class ConfigurationAppearanceListPreference extends ListPreference {
	public final PreferenceSummaryHelper appearance = new PreferenceSummaryHelper();

	/**
	 * This is the only constructor, so the preference can only be built with an attribute set, as
	 * from XML.
	 */
	public ConfigurationAppearanceListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick() {
		if (appearance.enabled)
			super.onClick();
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		appearance.bind(this, holder);
	}
}
