/*
 * A queue of intents drives the walk. start fills the first intent from system properties; each
 * round then takes one intent, builds its activity through Robolectric's full setup, lets settle
 * run the app and queue every activity it starts, and reads the screen with collect and save. The
 * queue and the round counter are the only state carried between rounds, and the loop ends when
 * the queue is empty or the screen limit is reached.
 */
package app.medicalid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (not a test): starts the app under Robolectric as Android would, in its own
 * Application and from the manifest's launcher activity, follows each activity it starts, and for
 * each screen prints its class, title and visible texts and saves a PNG under target/screens/.
 *
 *   mvn -q test -Dtest=StartApp [-Dstart.activity=app.medicalid.profile.EditProfileActivity]
 *       [-Dstart.extras=profileId=1L,name=text,flag=true] [-Dstart.screens=8]
 *
 * Extras: 12L is a long, 12 an int, true/false a boolean, anything else a string.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String start = System.getProperty("start.activity", "");
        // With no start.activity the manifest's launcher intent is used; otherwise an explicit
        // intent names the class in this package.
        Intent first = start.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, start);
        // Entries are split on commas, so a value cannot hold one; entries without '=' are
        // skipped, and only the first '=' splits key from value, so "id=12L" gives the long 12 and
        // "note=a=b" the string "a=b".
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                if (value.matches("-?\\d+L")) first.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
                else if (value.matches("-?\\d+")) first.putExtra(key, Integer.parseInt(value));
                else if (value.equals("true") || value.equals("false")) first.putExtra(key, Boolean.parseBoolean(value));
                else first.putExtra(key, value);
            }
        }
        // start.dir, default target/screens, sets where screenshots go.
        File dir = new File(System.getProperty("start.dir", "target/screens"));
        dir.mkdirs();
        ArrayDeque<Intent> next = new ArrayDeque<>();
        next.add(first);
        int screens = Integer.getInteger("start.screens", 8);
        // n counts every intent taken, including those that leave the app, so the limit bounds
        // intents rather than captured screens.
        for (int n = 1; n <= screens && !next.isEmpty(); n++) {
            Intent intent = next.poll();
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            // Intents without a component, or aimed at another package, are reported and not
            // built.
            if (name == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("[" + n + "] leaves the app: " + intent);
                continue;
            }
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            // settle runs after setup so work posted during creation has run and any activities it
            // started are queued before the screen is read.
            settle(next, app);
            System.out.println("[" + n + "] " + name + "  title: " + activity.getTitle());
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            // A showing dialog's texts are added after the activity's own.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
            System.out.println("    texts: " + texts);
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("    screenshot: " + png.getPath());
        }
    }

    /** Lets the main looper and the app's threads run until no activity start has come for a second. */
    static void settle(ArrayDeque<Intent> next, Application app) throws InterruptedException {
        // The quiet period restarts each time a started activity is taken, so this returns one
        // second after the last start; the 20 ms sleeps give other threads time to run.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                next.add(started);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    static void collect(View view, List<String> texts) {
        // Returning here skips the view's whole subtree, not just its own text.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return; // hidden, or off the screen (e.g. the next page of a pager)
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void save(View decor, File png) throws Exception {
        // Both sides are at least 1 because createBitmap rejects zero sizes, as for a view not yet
        // laid out; PNG is lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
