/*
 * Shows an alert dialog explaining how to disable battery optimization. The dialog's custom layout
 * holds an animated GIF loaded by Glide, and its message is HTML-formatted text that names the
 * app. Confirming with OK passes the activity, the dialog and the button index to a shared
 * utility, while cancelling does nothing.
 */
package app.medicalid.profile.ui;

import android.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.medicalid.R;
import app.medicalid.profile.ProfilesActivity;
import app.medicalid.util.MedicalIdUtils;

import com.bumptech.glide.Glide;

public class BatteryOptimizationDialog extends Prompt.PromptAction {

    public final ProfilesActivity activity;

    public BatteryOptimizationDialog(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform(Prompt prompt) {
        ProfilesActivity current = this.activity;
        Object target = current;
        NoOpDismissListener dismissListener = NoOpDismissListener.INSTANCE;
        AlertDialog.Builder builder = new AlertDialog.Builder(current);
        // Inflated with a null parent because the builder attaches it as the dialog's view further
        // down.
        View container = LayoutInflater.from(current).inflate(R.layout.dialog_disabling_battery_optimizations_explanation, null);
        ImageView gif = container.findViewById(R.id.gif);
        Glide.with(current).asGif().load(R.raw.disabling_battery_optimization).into(gif);
        String appName = current.getString(R.string.app_name);
        builder.setMessage(Html.fromHtml(current.getString(R.string.lockscreen_widget_dialog_disabling_battery_optimizations_explanation, appName)));
        // target is the same activity, held as Object for the utility call.
        builder.setPositiveButton(R.string.action_ok, (dialogInterface, i) -> MedicalIdUtils.onBatteryOptimizationDialogConfirmed(target, dialogInterface, i));
        builder.setOnCancelListener(dismissListener);
        builder.setView(container);
        builder.show();
    }
}
