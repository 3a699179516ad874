/*
 * ViewPager that can block swiping in one direction on page index 3 only; on every other page,
 * touches go straight to the normal paging logic. Intercept and touch handling run the same check,
 * and a blocked move returns false without reaching the superclass. With the default RIGHT
 * setting, a forward swipe on that page is blocked and triggers that page's permission request
 * instead.
 */
package app.medicalid.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.medicalid.pager.MedicalIdPagerAdapter;

import timber.log.Timber;

public class WelcomeViewPager extends ViewPager {

    /**
     * Defines which direction should be blocked on the last page
     */
    public enum SwipeDirection {
        ALL, LEFT, RIGHT, NONE
    }

    /**
     * RIGHT blocks moves where the finger goes left (dx below zero), and LEFT blocks moves to the
     * right. ALL and NONE match neither check.
     */
    public SwipeDirection swipeDirection = SwipeDirection.RIGHT;

    /**
     * Set on ACTION_DOWN, and only while on page 3; later moves are measured from it.
     */
    public float touchStartX;

    public WelcomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false to swallow an event. Example on page 3: a touch down at x 500 and a move to x
     * 420 give dx -80, so with RIGHT the page's permissions are requested and the move is dropped.
     */
    public final boolean handleSwipe(MotionEvent ev) {
        int currentItem = getCurrentItem();
        if (currentItem != 3)
            return true;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            try {
                float dx = ev.getX() - touchStartX;
                if (dx > 0 && swipeDirection == SwipeDirection.LEFT) {
                    return false;
                }
                if (dx < 0 && swipeDirection == SwipeDirection.RIGHT) {
                    // Assumes the adapter's fragment at index 3 is a WelcomeFragment4. A failed
                    // cast or lookup is logged, and the event then passes through.
                    WelcomeFragment4 fragment4 = (WelcomeFragment4) ((MedicalIdPagerAdapter) getAdapter()).fragments.get(getCurrentItem());
                    fragment4.requestMissingPermissions();
                    return false;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = handleSwipe(ev);
        // The && skips the superclass entirely when handleSwipe returns false.
        return b && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = handleSwipe(ev);
        return b && super.onTouchEvent(ev);
    }

}
