/*
 * Base for onboarding pages: it inflates the layout that each subclass names and keeps the hosting
 * pager so that a page can advance it.
 */
package app.medicalid.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.medicalid.MedicalId;

public abstract class WelcomeFragment extends Fragment {

    public ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Assumes the fragment sits directly inside a ViewPager; any other container fails this
        // cast.
        pager = (ViewPager) container;
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    public void onContinueClick(View view) {
        goToNextPage();
    }

    /**
     * Moves one page forward and does nothing on the last page: from page 3, nextPage is 4, which
     * is not below 4.
     */
    public void goToNextPage() {
        int nextPage = pager.getCurrentItem() + 1;
        final int PAGE_COUNT = 4;

        MedicalId.isDebugBuild();

        if (nextPage < PAGE_COUNT) {
            pager.setCurrentItem(nextPage);
        }
    }

}
