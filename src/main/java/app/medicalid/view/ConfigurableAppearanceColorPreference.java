/*
 * Color-picker preference from the colorpicker library with the same appearance gating: clicks
 * reach the library only while the helper is enabled, and the helper is bound to each row after
 * the library binds it.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

import app.preference.PreferenceSummaryHelper;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

public class ConfigurableAppearanceColorPreference extends ColorPreferenceCompat {
	public final PreferenceSummaryHelper appearance = new PreferenceSummaryHelper();

	public ConfigurableAppearanceColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfigurableAppearanceColorPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onAttachedToHierarchy(androidx.preference.PreferenceManager tm) {
		super.onAttachedToHierarchy(tm);
	}

	@Override
	public void onClick() {
		// With the flag off, the library's own click handling is skipped entirely.
		if (appearance.enabled)
			super.onClick();
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Binding the helper after super lets it adjust the views the library has just set up.
		appearance.bind(this, holder);
	}
}
