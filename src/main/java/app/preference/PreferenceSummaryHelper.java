package app.preference;

import android.view.View;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class PreferenceSummaryHelper {
    public boolean enabled;
    public PreferenceViewHolder holder;

    public PreferenceSummaryHelper() {
        this.enabled = true;
    }

    public void bind(Preference preference, PreferenceViewHolder holder) {
        // The item counts as enabled only when both preference.isEnabled() and this helper's flag are
        // true.
        boolean enabled = preference.isEnabled() && this.enabled;

        this.holder = holder;
        applyClickState(preference, enabled);
    }

    public final void applyClickState(Preference preference, boolean enabled) {
        // Only the disabled state touches the view: it greys the summary and routes clicks on the row
        // to onSummaryClick.
        if (!enabled) {
            View summaryView = holder.findViewById(android.R.id.summary);
            summaryView.setEnabled(false);
            holder.itemView.setOnClickListener(v -> {
                onSummaryClick(preference, v);
            });
        }
    }

    public static void onSummaryClick(Preference preference, View v) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
