/*
 * Static helpers for battery optimizations. One dialog explains how to turn them off, showing an
 * image loaded with Glide, and on OK asks the system for an exemption through Intents. Another
 * offers to open a video, and a third method checks whether the app is already exempt. Neither
 * dialog waits for a result; callers supply a cancel listener and the reference object used for
 * the exemption request.
 */
package app.medicalid.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.medicalid.R;
import app.medicalid.util.Intents;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

public final class BatteryOptimizationsHelper {

    private BatteryOptimizationsHelper(){}

    private static void openBatteryVideo(Context context, DialogInterface x, int y){
        // A failure to start the viewer, such as no installed app handling the link, is caught and
        // sent to Crashlytics instead of crashing the button click.
        try{
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/77N-H2-iuWg")));
        }catch (Throwable e){
            Crashlytics.logException(e);
        }
    }

    public static void showDisablingBatteryOptimizationsDialog(Context context, Object reference, DialogInterface.OnCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with a null parent because the dialog, not an existing view group, will host
        // the layout.
        final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_disabling_battery_optimizations_explanation, null);

        ImageView imageView = dialogLayout.findViewById(R.id.gif);
        Glide.b(context).b().a(R.drawable.disabling_battery_optimizations).a(imageView);

        // The explanation string is formatted with the app name and then parsed as HTML, so markup
        // in the resource renders in the message.
        builder.setMessage(Html.fromHtml(context.getString(R.string.lockscreen_widget_dialog_disabling_battery_optimizations_explanation, context.getString(R.string.app_name))));
        // The dialog and button index are ignored; confirming only passes reference on to the
        // exemption request.
        builder.setPositiveButton(R.string.action_ok, (x,y)->{onExplanationConfirmed(reference, x, y);});
        // Back press or a tap outside reaches the caller's listener; pressing OK dismisses without
        // cancelling, so it does not.
        builder.setOnCancelListener(listener);
        builder.setView(dialogLayout);
        builder.show();
    }

    private static void onExplanationConfirmed(Object reference, DialogInterface x, int y){
        Intents.requestBatteryOptimizationExemption(reference);
    }


    public static boolean isIgnoringBatteryOptimizations2(Context context) {
        // True when the app's own package is exempt; isIgnoringBatteryOptimizations needs API
        // level 23 or later.
        return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(context.getPackageName());
    }


    private static void ignoreClick(DialogInterface x, int y){  }

    public static void showVideoSuggestion(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.lockscreen_widget_dialog_disabling_battery_optimizations_video_suggestion, context.getString(R.string.app_name_unqualified)));
        // The button's default dismissal closes the dialog, so ignoreClick has nothing to do.
        builder.setNegativeButton(R.string.action_no_thanks, (x,y)->{ignoreClick(x, y);});
        builder.setPositiveButton(R.string.action_yes, (x,y)->{openBatteryVideo(context, x,y);});
        builder.show();
    }
}
