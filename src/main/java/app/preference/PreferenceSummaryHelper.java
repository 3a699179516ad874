package app.preference;

import android.view.View;

import androidx.preference.Preference;

import b.t.g_2;

public class PreferenceSummaryHelper {
    public boolean enabled;
    public g_2 holder;

    public PreferenceSummaryHelper() {
        this.enabled = true;
    }

    public void bind(Preference preference, g_2 holder) {
        // The item counts as enabled only when both preference.y() and this helper's flag are
        // true.
        boolean enabled = preference.y() && this.enabled;

        this.holder = holder;
        applyClickState(preference, enabled);
    }

    public final void applyClickState(Preference preference, boolean enabled) {
        // Only the disabled state touches the view: it greys the summary and routes clicks on b_4
        // to onSummaryClick.
        if (!enabled) {
            View summaryView = holder.y(android.R.id.summary);
            summaryView.setEnabled(false);
            holder.b_4.setOnClickListener(v -> {
                onSummaryClick(preference, v);
            });
        }
    }

    public static void onSummaryClick(Preference preference, View v) {
        preference.g.c(preference);
    }
}
