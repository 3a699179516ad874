package app.medicalid.onboarding;

import android.os.Bundle;
import android.view.View;

import app.medicalid.R;

/**
 * Informational page about the medical ID itself; its continue button advances to the next page.
 */
public class WelcomeFragment2 extends WelcomeFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_continue).setOnClickListener(this::onContinueClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_fragment2;
    }
}
