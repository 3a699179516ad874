/*
 * Checks the lock-screen web page activity and the link movement method under Robolectric. The
 * activity must load the URL extra into its WebView and show the title extra in the action bar, or
 * finish at once when no URL is given. The tap helper builds a real activity, puts one URL span
 * into a laid-out TextView and feeds an up event to the movement method. Whatever activity the tap
 * starts is then read back from that activity's shadow.
 */
package app.medicalid.lockscreen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lockscreen.LinkTapMovementMethod;
import app.medicalid.R;

/** The web page screen and the links tapped on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenWebviewActivityTest {

    /**
     * The Robolectric application for this test, used as the context of every intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheGivenPageWithItsTitle() {
        Intent intent = new Intent(app, LockscreenWebviewActivity.class)
                .putExtra("app.medicalid.intent.extra.TITLE", "First aid")
                .putExtra("app.medicalid.intent.extra.URL", "https://example.org/first-aid");
        LockscreenWebviewActivity activity = Robolectric.buildActivity(LockscreenWebviewActivity.class, intent).setup().get();

        // The shadow WebView records the last URL handed to it, so the load is checked without any
        // network.
        assertEquals("https://example.org/first-aid", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("First aid", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withoutAUrlTheScreenCloses() {
        // No extras at all: finishing during setup is the expected outcome here.
        LockscreenWebviewActivity activity = Robolectric.buildActivity(LockscreenWebviewActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedPhoneLinkDialsAndAWebLinkOpensThePageScreen() {
        Intent dial = tap("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        Intent page = tap("https://example.org");
        assertEquals(LockscreenWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org", page.getStringExtra("app.medicalid.intent.extra.URL"));
    }

    /**
     * Returns the intent started by tapping a link to url, or null if the tap started nothing,
     * after asserting that the tap was handled.
     */
    private Intent tap(String url) {
        // The profile screen hands the movement method its activity.
        LockscreenWebviewActivity activity = Robolectric.buildActivity(LockscreenWebviewActivity.class,
                new Intent(app, LockscreenWebviewActivity.class).putExtra("app.medicalid.intent.extra.URL", "about:blank")).setup().get();
        // The activity, started with a URL extra so it does not finish as in the test above, is
        // the context of the text view and of the movement method.
        TextView text = new TextView(activity);
        SpannableString link = new SpannableString("link");
        link.setSpan(new URLSpan(url), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(link, TextView.BufferType.SPANNABLE);
        // Measuring and laying out gives the TextView a text layout, which is needed to map the
        // touch point to a character offset; the span covers the whole text, so the point (1, 1)
        // falls on it.
        text.measure(500, 100);
        text.layout(0, 0, 500, 100);
        LinkTapMovementMethod method = new LinkTapMovementMethod(activity);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with no preceding down event; onTouchEvent must return true,
        // meaning it consumed the tap.
        assertTrue(method.onTouchEvent(text, (Spannable) text.getText(), MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0)));
        return shadowOf(activity).getNextStartedActivity();
    }
}
