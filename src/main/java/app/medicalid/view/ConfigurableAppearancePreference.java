/*
 * Plain preference gated by a PreferenceSummaryHelper: taps reach Preference's own click handling
 * only while the helper is enabled, and the helper is bound to each row once Preference has bound
 * it.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.preference.PreferenceSummaryHelper;

public class ConfigurableAppearancePreference extends Preference {
	public final PreferenceSummaryHelper appearance = new PreferenceSummaryHelper();

	public ConfigurableAppearancePreference(Context context) {
		super(context);
	}

	public ConfigurableAppearancePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfigurableAppearancePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick() {
		// The flag is read at click time, so changing it affects the next tap without rebinding.
		if (appearance.enabled)
			super.onClick();
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		appearance.bind(this, holder);
	}
}
