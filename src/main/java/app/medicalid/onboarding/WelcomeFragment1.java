/*
 * First onboarding page, where the user accepts or declines the terms. Accepting logs an analytics
 * event, records the acceptance time and advances the pager. Declining logs a different event and
 * closes the hosting activity, which ends onboarding.
 */
package app.medicalid.onboarding;

import app.medicalid.util.MedicalIdUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import app.medicalid.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WelcomeFragment1 extends WelcomeFragment {

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics needs a context, so it is fetched once the fragment is created; both button
        // handlers rely on it.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_fragment1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = view.findViewById(R.id.textview_fragment1_title);
        // The title string is a format that takes the app's short name as its argument.
        textView.setText(getString(R.string.onboarding_fragment1_title,
                getString(R.string.app_name_unqualified)));

        textView = view.findViewById(R.id.textview_fragment1_description);
        textView.setText(MedicalIdUtils.fromHtml(getString(R.string.onboarding_fragment1_description)));
        // Needed so that links in the HTML description respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.button_continue).setOnClickListener(this::onAcceptTerms);
        view.findViewById(R.id.button_close).setOnClickListener(v -> {
            analytics.logEvent("terms_declined", new Bundle());
            Activity activity = getActivity();
            if (activity != null) {
                // Null once the fragment is detached, and in that case nothing is closed.
                activity.finish();
            }
        });
    }

    public void onAcceptTerms(View view) {
        analytics.logEvent("terms_accepted", new Bundle());

        Context context = getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences volatilePreferences = context.getSharedPreferences("volatile", Context.MODE_PRIVATE);
        // Stored as epoch milliseconds in the "volatile" file. apply() writes in the background,
        // so the pager moves on without waiting for the disk write.
        long termsAcceptationDateTime = System.currentTimeMillis();
        volatilePreferences.edit()
                .putLong("app.medicalid.prefs.TERMS_ACCEPTATION_DATETIME", termsAcceptationDateTime)
                .apply();

        goToNextPage();
    }

}
