package app.lockscreen.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.database.AppSettings;

/**
 * Abstracts displaying the overlay. For example, within a window as a floating icon or
 * as a standalone activity.
 */
public interface OverlayDisplay {

    /**
     * Implementations may return null when addToWindow builds no view of its own.
     */
    ViewGroup createView(Context context, AppSettings settings, WindowManager wm);
    void addToWindow(Context context, WindowManager wm, AppSettings settings, ViewGroup overlayRoot);
}
