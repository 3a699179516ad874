/*
 * Static table of the available home-screen widget styles. Each entry gives a layout resource, a
 * description string resource and the action attached to the widget.
 */
package app.widget;

import app.medicalid.R;

public class WidgetRegistry {
    /**
     * Six entries whose array positions match the ids 0 to 5 passed to their constructors; entries
     * 4 and 5 carry SEND_SMS_ALERT and the rest carry NONE.
     */
    public static WidgetInfo[] widgets = {
            new WidgetInfo(0, R.layout.homescreen_widget_icon, R.string.lockscreen_widget_1_description),
            new WidgetInfo(1, R.layout.homescreen_widget_icon_short_description_vertical, R.string.lockscreen_widget_1_description),
            new WidgetInfo(2, R.layout.homescreen_widget_icon_short_description_horizontal, R.string.homescreen_widget_icon_short_description),
            new WidgetInfo(3, R.layout.homescreen_widget_icon_long_description, R.string.notification_default_content),
            new WidgetInfo(4, R.layout.homescreen_widget_icon_description_action_button, R.string.notification_default_content, WidgetInfo.WidgetAction.SEND_SMS_ALERT),
            new WidgetInfo(5, R.layout.homescreen_widget_icon_description_action_button_datetime, R.string.notification_default_content, WidgetInfo.WidgetAction.SEND_SMS_ALERT),
    };

    public static final class WidgetInfo {
        public final int layoutRes;
        public final int descriptionRes;
        public final WidgetInfo.WidgetAction action;

        /**
         * The three-argument form sets the action to NONE.
         */
        public WidgetInfo(int id, int layoutRes, int descriptionRes) {

            this.layoutRes = layoutRes;
            this.descriptionRes = descriptionRes;
            this.action = WidgetAction.NONE;
        }

        public WidgetInfo(int id, int layoutRes, int descriptionRes, WidgetAction action) {
            this.layoutRes = layoutRes;
            this.descriptionRes = descriptionRes;
            this.action = action;
        }

        /**
         * Action kinds a widget can carry; NONE marks a widget with no action.
         */
        public enum WidgetAction {
            NONE,

            SEND_SMS_ALERT,
            CALL_EMERGENCY_NUMBER,
        }
    }
}
