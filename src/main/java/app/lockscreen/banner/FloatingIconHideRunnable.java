/*
 * Sets the held view to View.GONE when run. FloatingIconTouchListener schedules it nine seconds
 * after a press.
 */
package app.lockscreen.banner;

import android.view.View;

public final class FloatingIconHideRunnable implements Runnable {
    public final View view;

    public FloatingIconHideRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.GONE);
    }
}
