package app.medicalid.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.medicalid.MedicalId;

import b.n.d.o;
import b.n.d.t;

/**
 * Keeps a map from page position to live fragment so callers can reach the current page instances.
 */
public class MedicalIdPagerAdapter extends t {

    public SparseArray<Fragment> fragments = new SparseArray<>();

    public MedicalIdPagerAdapter(o fm) {
        super(fm, 1);
    }

    @Override
    public int c() {
        MedicalId.isDebugBuild();
        // The page count is fixed at four.
        return 4;
    }

    @Override
    public Object f(ViewGroup container, int position) {
        // Stored only after the base class has created or restored the fragment for this slot.
        Fragment frag = (Fragment) super.f(container, position);
        fragments.put(position, frag);
        return frag;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Removed before the base class destroys the page, so the map only holds instantiated
        // fragments.
        fragments.remove(position);
        super.a(container, position, object);
    }

}
