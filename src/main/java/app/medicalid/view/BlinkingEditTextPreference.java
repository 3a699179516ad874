/*
 * Edit-text preference that passes construction and view binding straight to
 * ConfigurableAppearanceEditTextPreference, so it behaves exactly like that class.
 */
package app.medicalid.view;

import android.content.Context;
import android.util.AttributeSet;

public class BlinkingEditTextPreference extends ConfigurableAppearanceEditTextPreference {

	public BlinkingEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBindViewHolder(androidx.preference.PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
	}

}
