/*
 * Checkbox preference shown as a radio button row with a settings icon. Every constructor sets the
 * same two layouts, and those given attributes also read a fragment class and title from the
 * SecondLevelPreference styleable. When the row is bound, the icon opens
 * SecondLevelSettingsActivity for that fragment if appearance is enabled, is dimmed if not, and is
 * hidden when no fragment class was given. Taps on the row do nothing, and setEnabled changes only
 * the checked state.
 */
package app.medicalid.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.medicalid.AppResources.Styleables;
import app.medicalid.R;
import app.medicalid.view.AppearanceDelegate;

public class LockscreenModePreference extends CheckBoxPreference {
    private final AppearanceDelegate appearance = new AppearanceDelegate();
    private ModeListener listener = null;
    private ImageView settingsIcon;
    private String fragmentClass;
    private String fragmentTitle;
    private boolean changed = false;

    public LockscreenModePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_lockscreen_mode);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
    }

    public LockscreenModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_lockscreen_mode);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);

        readAttributes(attrs);
    }

    public LockscreenModePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_lockscreen_mode);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);

        readAttributes(attrs);
    }

    public LockscreenModePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_lockscreen_mode);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Index 0 holds the fragment class name and index 1 the title resource; with no title the
        // action_settings string is used. recycle sits in finally so the array is released even if
        // a read throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.SecondLevelPreference);
        try {
            fragmentClass = a.getString(0);
            int preferenceTitleId = a.getResourceId(1, R.string.action_settings);
            fragmentTitle = getContext().getString(preferenceTitleId);
        }
        finally {
            a.recycle();
        }
    }

    /**
     * Only affects the next onBindView: the icon's listener and alpha stay as they are until the
     * view is bound again.
     */
    public final void setAppearanceEnabled(boolean enabled) {
        appearance.enabled = enabled;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        appearance.apply(this, view);

        settingsIcon = (ImageView)view.findViewById(R.id.settings);
        // With no fragment class the icon is removed from the layout. With a class but appearance
        // disabled it stays visible at alpha 0.1, and no listener is set here.
        if (fragmentClass != null) {
            if (appearance.enabled) {
                settingsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        final Intent intent = new Intent(getContext(), SecondLevelSettingsActivity.class);
                        // These extra keys must match the ones SecondLevelSettingsActivity reads.
                        intent.putExtra("EXTRA_FRAGMENT_CLASS", fragmentClass);
                        intent.putExtra("EXTRA_FRAGMENT_TITLE", fragmentTitle);
                        getContext().startActivity(intent);
                    }
                });
                settingsIcon.setAlpha(1.0f);
            }
            else {
                settingsIcon.setAlpha(0.1f);
            }
        }
        else {
            settingsIcon.setVisibility(View.GONE);
        }
    }

    public interface ModeListener {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        setChecked(enabled);
    }
}
