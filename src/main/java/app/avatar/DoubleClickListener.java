/*
 * Click listener that reports two clicks within two seconds as a double click, through the
 * subclass's onDoubleClick.
 */
package app.avatar;

import android.os.Handler;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DoubleClickListener implements View.OnClickListener {

    public Handler handler = new Handler();
    public AtomicInteger clickCount = new AtomicInteger(0);
    public Runnable resetRunnable;

    @Override
    public void onClick(View v) {
        int currentCount = clickCount.incrementAndGet();
        // The first click starts a 2000 ms window on the handler; when it expires, the count and
        // the runnable are reset, so the next click counts as a first click again.
        if (currentCount == 1 && resetRunnable == null) {
            resetRunnable = () -> {
                clickCount.set(0);
                resetRunnable = null;
            };
            handler.postDelayed(resetRunnable, 2000);
        }

        if (currentCount == 2) {
            onDoubleClick();

            // Cancelling the pending reset and zeroing the count makes a third quick click start a
            // new window.
            if (resetRunnable != null) {
                handler.removeCallbacks(resetRunnable);
                resetRunnable = null;
                clickCount.set(0);
            }
        }
    }

    public abstract void onDoubleClick();
}
