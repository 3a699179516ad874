/*
 * Supplies a fixed four-page onboarding pager and keeps a registry of the page fragments that are
 * currently attached, keyed by position. instantiateItem records each fragment that the base
 * adapter creates or reattaches, and destroyItem drops it. The public fragments map therefore
 * holds only live pages, and callers can reach a page by its index.
 */
package app.medicalid.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.medicalid.MedicalId;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.medicalid.onboarding.WelcomeFragment1;
import app.medicalid.onboarding.WelcomeFragment2;
import app.medicalid.onboarding.WelcomeFragment3;
import app.medicalid.onboarding.WelcomeFragment4;

public class MedicalIdPagerAdapter extends FragmentPagerAdapter {

    /**
     * Only instantiateItem and destroyItem change this map. A missing key means that page is not
     * currently instantiated.
     */
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public MedicalIdPagerAdapter(FragmentManager fm) {
        // The second argument picks the library's behavior mode, under which only the current page
        // is resumed.
        super(fm, 1);
    }

    @Override
    public int getCount() {
        MedicalId.isDebugBuild();
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, frag);
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The onboarding pages; index 3 must stay the permissions page (WelcomeViewPager relies on it).
     */
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 return null. getCount caps the pager at four pages, so these
        // positions are not requested.
        switch (position) {
            case 0: return new WelcomeFragment1();
            case 1: return new WelcomeFragment2();
            case 2: return new WelcomeFragment3();
            case 3: return new WelcomeFragment4();
            default: return null;
        }
    }

}
