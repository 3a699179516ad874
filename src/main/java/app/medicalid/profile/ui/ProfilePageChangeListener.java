/*
 * Refreshes the profile screen with the matching profile whenever the infinite cycling pager
 * selects a page.
 */
package app.medicalid.profile.ui;

import androidx.viewpager.widget.ViewPager;

import app.medicalid.db.Profile;
import app.medicalid.profile.ProfileFragment;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;

import java.util.List;

public class ProfilePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final ProfileFragment.ProfileViewModel callback;
    public final HorizontalInfiniteCycleViewPager pager;
    public final List profiles;
    public final ProfileFragment fragment;

    public ProfilePageChangeListener(ProfileFragment fragment, ProfileFragment.ProfileViewModel callback, List profiles, HorizontalInfiniteCycleViewPager pager) {
        this.fragment = fragment;
        this.callback = callback;
        this.profiles = profiles;
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        // The position argument is ignored because an infinite pager's positions are not list
        // indexes. getRealItem supplies the index into profiles, whose order must match the
        // pager's pages.
        Profile profile = (Profile) this.profiles.get(this.pager.getRealItem());
        ProfileFragment.updateProfile(this.fragment, this.callback, profile);
    }
}
