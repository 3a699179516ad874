/*
 * Builds the banner form of the lockscreen overlay and places it on screen. createView inflates
 * the banner layout, applies title, description, colours, corner radius, ripple and elevation from
 * AppSettings, and wires BannerTouchListener for drags and onBannerTapped for clicks. addToWindow
 * sizes the banner to the display width minus the configured margin, anchors it top-centre and
 * restores the stored position before adding it. The touch listener turns short, still presses
 * into performClick, which reaches onBannerTapped.
 */
package app.lockscreen.banner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.AppSettings;
import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;

import timber.log.Timber;

public class BannerOverlayFactory implements OverlayDisplay {

    /**
     * A tap within 2300 ms (1600 + 700) of the previous one opens the medical ID and hides the
     * banner. With no stored tap the default 0 makes the gap huge. The timestamp is written on
     * every tap, so a third quick tap counts again.
     */
    public static void onBannerTapped(AppSettings settings, Context context, final View view) {
        long now = System.currentTimeMillis();
        long lastOnTap = settings.volatilePrefs.getLong("app.medicalid.prefs.LOCKSCREEN_BANNER_LAST_TAP_TIMESTAMP", 0);
        long tapDuration = now - lastOnTap;
        // For example, taps at 10000 and 11500 ms are 1500 ms apart, under 2300, so the second tap
        // opens the medical ID. Taps 3000 ms apart do not.
        if(tapDuration < 1600 + 700) {
            // double tap
            MedicalIdUtils.showMedicalId(context, settings);
            view.setVisibility(View.GONE);
        }
        settings.volatilePrefs.edit().putLong("app.medicalid.prefs.LOCKSCREEN_BANNER_LAST_TAP_TIMESTAMP", now).apply();
    }

    @Override
    public ViewGroup createView(Context context, AppSettings settings, WindowManager windowManager) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its layout params come from the window params
        // set in addToWindow.
        FrameLayout parent = (FrameLayout) layoutInflater.inflate(R.layout.lockscreen_widget_banner, null);

        TextView textviewTitle = parent.findViewById(R.id.title);
        String title = settings.defaultPrefs.getString("app.medicalid.prefs.LOCKSCREEN_BANNER_TITLE", settings.context.getString(R.string.default_lockscreen_banner_title));
        textviewTitle.setText(title);
        int titleColor = settings.getLockscreenBannerTitleColor();
        textviewTitle.setTextColor(titleColor);

        TextView textviewDescription = parent.findViewById(R.id.description);
        String description = settings.defaultPrefs.getString("app.medicalid.prefs.LOCKSCREEN_BANNER_DESCRIPTION", settings.context.getString(R.string.default_lockscreen_banner_description));
        textviewDescription.setText(description);
        int descriptionColor = settings.getLockscreenBannerDescriptionColor();
        textviewDescription.setTextColor(descriptionColor);

        ImageView imageView = parent.findViewById(R.id.imageview_icon);
        int color = settings.getLockscreenBannerStarOfLifeColor();
        imageView.setColorFilter(color);

        // Background styling is wrapped so that a failure there is only logged, and the banner is
        // still returned with its text, icon and listeners.
        try {
            GradientDrawable background = new GradientDrawable();
            background.setColor(settings.getLockscreenBannerBackgroundColor());
            background.setCornerRadius(MedicalIdUtils.dpToPx(settings.getLockscreenBannerCornerRadius()));

            FrameLayout container = parent.findViewById(R.id.container);
            ColorStateList rippleColor = ColorStateList.valueOf(settings.getLockscreenBannerBackgroundRippleColor());
            // The rounded background is the ripple's content, so press feedback draws over the
            // configured colour and corners.
            RippleDrawable rd = new RippleDrawable(rippleColor, background, null);
            container.setBackground(rd);

            int elevation = settings.getLockscreenBannerElevation();
            container.setElevation(elevation);
        } catch(Throwable t) {
            Timber.e(t);
        }

        // This listener consumes DOWN and UP itself. The click listener below therefore fires
        // through its performClick call when it sees a short, still tap.
        parent.setOnTouchListener(new BannerTouchListener(settings, windowManager));
        parent.setOnClickListener(v -> {
            onBannerTapped(settings, context, v);
        });
        return parent;
    }

    @Override
    public void addToWindow(Context context, WindowManager windowManager, AppSettings settings, ViewGroup view) {
        if(view == null) {
            return;
        }

        Display display = windowManager.getDefaultDisplay();
        Point windowPoint = new Point();
        display.getSize(windowPoint);

        // The margin is subtracted once from the full width. For example, a 1080 px display and a
        // margin that converts to 48 px give a 1032 px banner, centred by the gravity below.
        int width = windowPoint.x - MedicalIdUtils.dpToPx(settings.getLockscreenBannerMarginsLeftRight());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // This replaces the TYPE_SYSTEM_ERROR passed to the constructor, so the window is added as
        // an accessibility overlay.
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

        if(settings.defaultPrefs.getBoolean("app.medicalid.prefs.LOCKSCREEN_BANNER_HORIZONTAL_POSITIONING", false)) {
            params.x = settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_X", 0);
        }
        // x is restored only when horizontal positioning is on. y falls back to
        // settings.getDefaultBannerPositionY() when no position has been stored.
        params.y = settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_BANNER_POSITION_Y", settings.getDefaultBannerPositionY());

        // With TOP and CENTER_HORIZONTAL gravity, x and y are offsets from the top-centre anchor,
        // matching what BannerTouchListener saves after a drag.
        windowManager.addView(view, params);
    }
}
