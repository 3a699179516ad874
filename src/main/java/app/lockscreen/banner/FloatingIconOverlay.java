/*
 * Builds the floating icon from a layout, colours its disk, labels and image from colour
 * preferences, and sets the first label's text from a preference. It also attaches a touch
 * listener and a tap handler. addToWindow then places that view in an overlay window at a position
 * stored in the volatile preferences, so createView must run first and its result must be passed
 * in. handleTap turns two taps into an action: the first swaps to the second label for 2300 ms,
 * and a second tap within that time shows the medical ID and hides the icon. The time of the last
 * tap is shared between calls through the volatile preferences.
 */
package app.lockscreen.banner;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.medicalid.R;
import app.database.AppSettings;
import app.medicalid.util.MedicalIdUtils;
import shared.prefs.color.util.ColorPreferenceUtils;

/**
 * Shows a floating icon on the device screen.
 */
public class FloatingIconOverlay implements OverlayDisplay {

    @Override
    public ViewGroup createView(final Context context, final AppSettings settings, final WindowManager wm) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent because its window layout parameters are supplied
        // later in addToWindow.
        final LinearLayout results = (LinearLayout) layoutInflater.inflate(R.layout.lockscreen_widget_icon, null);

        // 1. Set disk color

        int diskColor = ColorPreferenceUtils.getColor(settings.context, R.color.default_lockscreen_icon_disk_color, settings.defaultPrefs, "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_DISK_COLOR");
        // Any failure while recolouring the disk, such as a background that is not a
        // StateListDrawable or one with fewer than three children, is logged, and the icon keeps
        // the layout's disk colour.
        try {
            FrameLayout diskLayout = results.findViewById(R.id.framelayout_icon);
            StateListDrawable iconDrawable = (StateListDrawable) diskLayout.getBackground();
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) iconDrawable.getConstantState();
            if (drawableContainerState != null) {
                Drawable[] children = drawableContainerState.getChildren();
                // Only the third child drawable of the state list is recoloured; the other
                // children keep their colours from the layout.
                GradientDrawable diskDrawable = (GradientDrawable) children[2];
                diskDrawable.setColor(diskColor);
            }
        } catch (Throwable ex) {
            timber.log.Timber.e(ex);
        }

        // 2. Set label color(s)

        int labelColor = ColorPreferenceUtils.getColor(settings.context, R.color.default_lockscreen_icon_label_color, settings.defaultPrefs, "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LABEL_COLOR");
        TextView label1 = results.findViewById(R.id.textview_icon_label1);
        TextView label2 = results.findViewById(R.id.textview_icon_label2);
        // Both labels get the same colour because handleTap shows them one at a time in turn.
        label1.setTextColor(labelColor);
        label2.setTextColor(labelColor);

        // 3. Set image color

        int imageColor = ColorPreferenceUtils.getColor(settings.context, R.color.default_lockscreen_icon_star_of_life_color, settings.defaultPrefs, "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_STAR_OF_LIFE_COLOR");
        ImageView image = results.findViewById(R.id.imageview_icon);
        image.setColorFilter(imageColor);

        // 4. Set custom label text

        String text = settings.defaultPrefs.getString("app.medicalid.prefs.FLOATING_ICON_LABEL", settings.context.getString(R.string.app_name_unqualified));
        // This finds the same view as label1, so only the first label takes the custom text; the
        // second keeps its layout text.
        TextView textview_icon_label1 = results.findViewById(R.id.textview_icon_label1);
        textview_icon_label1.setText(text);

        /* register listeners */

        results.setOnTouchListener(new FloatingIconTouchListener(context, settings, wm));

        // The click is passed on to the static handleTap along with the root view, so handleTap
        // can find both labels from it.
        results.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatingIconOverlay.handleTap(settings, context, v);
            }
        });
        return results;
    }

    @Override
    public void addToWindow(final Context context, final WindowManager wm, final AppSettings settings, final ViewGroup overlayRoot) {
        // A null root, such as the one ActivityOverlayDisplay.createView returns, means there is
        // nothing to add.
        if (overlayRoot == null) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                PixelFormat.TRANSLUCENT);
        // With this gravity, x is an offset from the horizontal centre and y is an offset down
        // from the top. A stored x of 0 therefore centres the icon, and the default y places it 24
        // dp below the top.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // This replaces the type passed to the constructor, so the window is added as an
        // accessibility overlay.
        params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

        params.x = settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X", 0);

        params.y = settings.volatilePrefs.getInt("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y", MedicalIdUtils.dpToPx(24));
        // WindowManager.addView throws if the view is already attached, so each created view can
        // be added only once.
        wm.addView(overlayRoot, params);
    }

    public static void handleTap(final AppSettings settings, final Context context, final View results) {

        // 1. Detect a second tap within the tap window

        final long now = System.currentTimeMillis();
        long lastTapTimestamp = settings.volatilePrefs.getLong("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LAST_TAP_TIMESTAMP", settings.getDefaultBannerPositionY());
        final View textview_icon_label1 = results.findViewById(R.id.textview_icon_label1);
        final View textview_icon_label2 = results.findViewById(R.id.textview_icon_label2);
        // Times are in milliseconds. For example, with the last tap at 1000 and this one at 3000,
        // the gap of 2000 is under 2300, so the medical ID is shown. At 3500 the gap is 2500, so
        // this tap counts as a first tap.
        if (now - lastTapTimestamp < 2300L) {
            MedicalIdUtils.showMedicalId(context, settings);
            // The icon is hidden, and the labels are reset to their resting state, so the first
            // label shows if the icon becomes visible again.
            results.setVisibility(View.GONE);
            textview_icon_label1.setVisibility(View.VISIBLE);
            textview_icon_label2.setVisibility(View.INVISIBLE);
        } else {
            textview_icon_label1.setVisibility(View.GONE);
            textview_icon_label2.setVisibility(View.VISIBLE);
            // Handler() binds to the looper of the calling thread, which for a click is the UI
            // thread that owns these views.
            final Handler handler = new Handler();
            // The runnable is not cancelled by a later second tap, but it sets the same label
            // visibility the second-tap branch sets, so running late changes nothing.
            handler.postDelayed(new Runnable() {
                public void run() {
                    textview_icon_label1.setVisibility(View.VISIBLE);
                    textview_icon_label2.setVisibility(View.INVISIBLE);
                }
            }, 2300L);
        }

        // 2. Record this tap activity, in order to recognize the next tap

        settings.volatilePrefs.edit().putLong("app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_LAST_TAP_TIMESTAMP", now).apply();
    }
}
