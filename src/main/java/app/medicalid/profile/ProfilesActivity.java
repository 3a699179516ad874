package app.medicalid.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.profile.ui.BatteryOptimizationDialog;
import app.medicalid.profile.ui.FeedbackPromptAction;
import app.medicalid.profile.ui.LockscreenSuggestionAccepted;
import app.medicalid.profile.ui.LockscreenSuggestionDeclined;
import app.medicalid.profile.ui.Prompt;
import app.medicalid.profile.ui.RatingPrompt;
import app.medicalid.settings.SettingsActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The main screen: the list of profiles (ProfilesActivityFragment) under at most one prompt card.
 */
public class ProfilesActivity extends AppCompatActivity {

    /** Runs before the app asks whether the user enjoys it. */
    public static final int RUNS_BEFORE_RATING_PROMPT = 5;

    public AppSettings settings;
    public FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);
        settings = new AppSettings(this);
        analytics = FirebaseAnalytics.getInstance(this);
        showNextPrompt();
        // A push message stored by CustomFirebaseMessagingService is shown once, then dropped
        // (after a rotation the fragment manager restores a dialog still showing)
        if (savedInstanceState == null) {
            new app.medicalid.util.FirebaseNotificationHandler(this).showNotificationDialog(getSupportFragmentManager());
        }
    }

    /**
     * Shows the first card that applies: the lock screen suggestion until it is answered, the
     * battery optimization notice while the lock screen is on but the app is optimized, then the
     * rating question until it is answered (RATING_DATETIME stays 0 until then).
     */
    public void showNextPrompt() {
        if (!settings.isLockscreenEnabled()) {
            if (!settings.volatilePrefs.contains("app.medicalid.prefs.ACCESSIBILITY_SERVICE_ACTIVATION_SUGGESTION_ANSWER")) {
                Prompt.PromptConfig config = new Prompt.PromptConfig(Prompt.PromptType.QUESTION,
                        getString(R.string.question_show_medical_id_on_lockscreen));
                config.primaryAction = new LockscreenSuggestionDeclined(this, System.currentTimeMillis());
                config.primaryLabel = getString(R.string.action_no_thanks);
                config.secondaryAction = new LockscreenSuggestionAccepted(this);
                config.secondaryLabel = getString(R.string.action_ok_sure);
                showPrompt(this, config);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 23
                && !((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
            Prompt.PromptConfig config = new Prompt.PromptConfig(Prompt.PromptType.INFORMATION,
                    getString(R.string.information_battery_optimizations_hide_lockscreen_widget));
            config.secondaryAction = new BatteryOptimizationDialog(this);
            config.secondaryLabel = getString(R.string.action_learn_more);
            showPrompt(this, config);
            return;
        }
        if (settings.getNbRuns() >= RUNS_BEFORE_RATING_PROMPT
                && settings.volatilePrefs.getLong("app.medicalid.prefs.RATING_DATETIME", 0L) == 0L) {
            Prompt.PromptConfig config = new Prompt.PromptConfig(Prompt.PromptType.QUESTION,
                    getString(R.string.question_do_you_enjoy_the_app, getString(R.string.app_name_unqualified)));
            config.primaryAction = new FeedbackPromptAction(this);
            config.primaryLabel = getString(R.string.action_not_really);
            config.secondaryAction = new RatingPrompt(this);
            config.secondaryLabel = getString(R.string.action_yes);
            showPrompt(this, config);
        }
    }

    /**
     * Puts the card of config at the top of the screen, in place of the card shown before. The
     * primary action sits on the left button, the secondary one on the right; a missing label
     * hides its button.
     */
    public static void showPrompt(ProfilesActivity activity, Prompt.PromptConfig config) {
        ViewGroup container = activity.findViewById(R.id.prompt_container);
        Prompt prompt = new Prompt(config.title, config.primaryAction, config.primaryLabel,
                config.secondaryAction, config.secondaryLabel, config.type);
        prompt.container = container;
        prompt.anchor = container;
        prompt.index = 0;
        prompt.removeHighlightCard();

        View card = LayoutInflater.from(activity).inflate(R.layout.highlight_card, container, false);
        card.setTag("HIGHLIGHT_CARD");
        prompt.anchor = (ViewGroup) card;
        TextView label = card.findViewById(R.id.highlight_card_label);
        label.setText(prompt.title);
        label.setCompoundDrawablesRelativeWithIntrinsicBounds(prompt.type.iconRes, 0, 0, 0);

        Button primary = card.findViewById(R.id.button_highlight_card_negative);
        primary.setVisibility(prompt.primaryLabel != null ? View.VISIBLE : View.GONE);
        primary.setText(prompt.primaryLabel);
        primary.setOnClickListener(prompt::onPrimaryClicked);
        Button secondary = card.findViewById(R.id.button_highlight_card_positive);
        secondary.setVisibility(prompt.secondaryLabel != null ? View.VISIBLE : View.GONE);
        secondary.setText(prompt.secondaryLabel);
        secondary.setOnClickListener(prompt::onSecondaryClicked);

        container.addView(card, 0);
    }

    /**
     * The in-app review could not run (no Play Store, or the flow failed): the store page opens
     * instead, in the store app or else in the browser.
     */
    public static void onInAppReviewFailed(ProfilesActivity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * A summary loaded by HtmlDialogLoader has finished loading: it goes to the print service.
     */
    public static void onWebViewLoaded(ProfilesActivity activity, WebView view) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        String jobName = activity.getString(R.string.app_name);
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profiles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
