/*
 * Sets the held view to View.GONE when run. BannerTouchListener schedules it nine seconds after a
 * press.
 */
package app.lockscreen.banner;

import android.view.View;

public final class BannerHideRunnable implements Runnable {
    public final View view;

    public BannerHideRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
