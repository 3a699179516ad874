/*
 * Plain onboarding page whose continue button advances the pager by one page.
 */
package app.medicalid.onboarding;

import android.os.Bundle;
import android.view.View;

import app.medicalid.R;

public class WelcomeFragment3 extends WelcomeFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View continueButton = view.findViewById(R.id.button_continue);
        // The listener is attached only when the layout actually contains the button.
        if (continueButton != null) {
            continueButton.setOnClickListener(this::onContinueClick);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_fragment3;
    }
}
