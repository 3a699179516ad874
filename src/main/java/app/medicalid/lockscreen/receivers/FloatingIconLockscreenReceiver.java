package app.medicalid.lockscreen.receivers;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import app.medicalid.R;
import app.medicalid.db.AppSettings;
import app.medicalid.lockscreen.IntentFactory;
import app.medicalid.util.ActionLauncher;

import timber.log.Timber;

/**
 * Lock screen event handler which displays the floating icon on the lock screen.
 *
 *   - The floating icon will be displayed as soon as the screen turns on.
 *   - The floating icon will be removed when the device is unlocked.
 */
public class FloatingIconLockscreenReceiver extends LockscreenReceiver {

    /**
     * Non-null means this instance has added, or is adding, the icon. It prevents a second add and
     * only tracks icons added through this same receiver instance.
     */
    private LinearLayout mFloatingIcon;

    /**
     * Does nothing if the icon is already shown, the overlay permission is missing, or the feature
     * is disabled.
     */
    private void addFloatingIcon( final Context __context , final WindowManager __windowManager ) {
        // Display the floating icon except if already displayed
        if ( this.mFloatingIcon == null && ActionLauncher.hasOverlayPermission( __context ) && IntentFactory.isEnabled( __context ) ) {
            // Create the overlay
            final AppSettings settings = new AppSettings( __context );
            final LayoutInflater layoutInflater = (LayoutInflater) __context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // The root is null because the window manager becomes the parent.
            final LinearLayout overlay = (LinearLayout) layoutInflater.inflate( R.layout.floating_icon_minimal , null );

            ((TextView) overlay.findViewById( R.id.label1 ) ).setText( settings.getLabel() );

            // The field is set before addView so that the failure path can reset it.
            this.mFloatingIcon = overlay;

            try {
                // Non focusable window shown over the lock screen
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                        PixelFormat.TRANSLUCENT
                );

                // x and y are offsets from the top center of the screen.
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                // The saved drag position; both default to 0, the top center.
                params.x = settings.preferences.getInt( "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_X" , 0 );
                params.y = settings.preferences.getInt( "app.medicalid.prefs.LOCKSCREEN_FLOATING_ICON_POSITION_Y" , 0 );

                // Display the overlay in the lockscreen
                __windowManager.addView( overlay , params );

                // Add a touch listener handling the floating icon
                overlay.setOnTouchListener( new FloatingIconTouchListener( __context , settings , __windowManager ) );
            }
            catch ( final Throwable t ) {
                // Any failure leaves the field null, so a later screen-on or add request tries
                // again.
                this.mFloatingIcon = null;
                Crashlytics.log( "Missing permission in order to display the floating icon" );
            }
        }
    }

    /**
     * Only a view still attached to a window is removed. Clearing the field lets the next add
     * create a fresh view.
     */
    private void removeFloatingIcon( final WindowManager __windowManager ) {
        // Remove the floating icon if displayed
        if ( this.mFloatingIcon != null && this.mFloatingIcon.getParent() != null ) {
            Timber.d( "Removing the floating icon" );
            __windowManager.removeView( this.mFloatingIcon );
            this.mFloatingIcon = null;
        }
    }

    private static WindowManager getWindowManager( final Context __context ) {
        return (WindowManager) __context.getSystemService( Context.WINDOW_SERVICE );
    }

    @Override
    public final void tearDown( final Context __context ) {
        this.removeFloatingIcon( getWindowManager( __context ) );
    }

    @Override
    public void onReceive( final Context __context , final Intent __intent ) {
        final String action = __intent.getAction();
        Timber.d( "FloatingIconLockscreenReceiver#onReceive action=%s, mFloatingIcon=%s" , action , this.mFloatingIcon );

        final WindowManager windowManager = getWindowManager( __context );

        // A null action would throw here. Other actions are ignored.
        switch ( action ) {
            case Intent.ACTION_SCREEN_ON:
                // When the device is active (but still locked), we display the floating icon over the lockscreen
                this.addFloatingIcon( __context , windowManager );
                break;

            case "app.medicalid.ACTION_ADD_FLOATING_ICON":
                // On request, we display the floating icon over the lockscreen
                this.addFloatingIcon( __context , windowManager );
                break;

            // Both cases intentionally share the removal below.
            case "app.medicalid.ACTION_REMOVE_FLOATING_ICON":
            case Intent.ACTION_USER_PRESENT:
                // When the device is unlocked or on request, we no more need the floating icon
                this.removeFloatingIcon( windowManager );
                break;
        }
    }

}
