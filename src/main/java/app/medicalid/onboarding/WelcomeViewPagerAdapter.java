/*
 * Maps positions 0 to 3 onto four different welcome fragments, creating a new fragment on every
 * call, and returns the constant 4 next to them; any other position yields null.
 */
package app.medicalid.onboarding;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.i;

public class WelcomeViewPagerAdapter extends i {

	public WelcomeViewPagerAdapter(FragmentManager fragment_manager) {
		super(fragment_manager);
	}

	@Override
	public final int b() {
		// Must stay equal to the number of cases in a below; raising it alone would make the extra
		// positions return null.
		return 4;
	}

  @Override
	public final Fragment a(int position) {
		switch (position) {
			case 0: { return new WelcomeFragment1(); }
			case 1: { return new WelcomeFragment2(); }
			case 2: { return new WelcomeFragment3(); }
			case 3: { return new WelcomeFragment4(); }

			default: {
				return null;
			}
		}
	}

}
