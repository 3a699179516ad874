/*
 * A lock screen mode row, drawn as a radio button, that changes its checked state only through
 * setSelected, never by a tap on the row. The constructor reads the settings fragment class and
 * title from the layout attributes. On bind, the settings icon is hidden when there is no fragment
 * class, and otherwise is dimmed and inert unless summaryHelper reports the row enabled.
 */
package app.medicalid.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.medicalid.R;
import app.preference.PreferenceSummaryHelper;

/**
 * One radio-style lock screen mode row. Its settings icon opens SecondLevelSettingsActivity with
 * the fragment class and title read from the SecondLevelPreference attributes.
 */
public class LockscreenModePreference extends CheckBoxPreference {
    public final PreferenceSummaryHelper summaryHelper = new PreferenceSummaryHelper();
    private String fragmentClass;
    private String fragmentTitle;

    public LockscreenModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_lockscreen_mode);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);

        // Index 0 of the styleable is the fragment class and index 1 the title; without a title,
        // the action_settings string is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SecondLevelPreference);
        try {
            fragmentClass = a.getString(0);
            fragmentTitle = context.getString(a.getResourceId(1, R.string.action_settings));
        } finally {
            // Recycled in finally, so the typed array is released even if reading fails.
            a.recycle();
        }
    }

    /**
     * The selection is the checked state; the mode itself is stored by the screen's click
     * listener.
     */
    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    /**
     * Left empty so a tap on the row does not toggle the check.
     */
    @Override
    protected void onClick() {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        summaryHelper.bind(this, holder);

        ImageView settingsIcon = (ImageView) holder.findViewById(R.id.settings);
        // Reset to visible first, because a recycled row may have been hidden for a preference
        // without a fragment class.
        settingsIcon.setVisibility(View.VISIBLE);
        if (fragmentClass == null) {
            settingsIcon.setVisibility(View.GONE);
        } else if (summaryHelper.enabled) {
            settingsIcon.setAlpha(1.0f);
            settingsIcon.setOnClickListener(view -> {
                Intent intent = new Intent(getContext(), SecondLevelSettingsActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_CLASS", fragmentClass);
                intent.putExtra("EXTRA_FRAGMENT_TITLE", fragmentTitle);
                getContext().startActivity(intent);
            });
        } else {
            settingsIcon.setAlpha(0.1f);
            // Clears a listener a recycled view may still hold from an enabled row.
            settingsIcon.setOnClickListener(null);
        }
    }
}
