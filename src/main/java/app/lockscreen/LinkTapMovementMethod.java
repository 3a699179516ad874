/*
 * Changes link taps on a TextView so tel: links dial the number and web URLs open in
 * LockscreenWebviewActivity, instead of the default link action. Only ACTION_UP looks for a link.
 * Every other event, and any tap that lands on no URLSpan, is passed to LinkMovementMethod.
 */
package app.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import app.medicalid.lockscreen.activities.LockscreenWebviewActivity;
import app.medicalid.util.MedicalIdUtils;

/**
 * Used to intercept links taps on the widget, handling the click instead of showing it into a web browser.
 */
public class LinkTapMovementMethod extends LinkMovementMethod {

    public Context context;

    public LinkTapMovementMethod(Context context){ this.context = context; }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        float x = event.getX();
        float y = event.getY();
        int off = widget.getOffsetForPosition(x, y);
        // A zero-width range at the tapped character offset returns the spans covering that
        // character, and only the first one is used.
        URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
        if (spans.length != 0) {
            String spanUrl = spans[0].getURL();
            if (spanUrl.startsWith("tel:")) {
                // substring(4) drops the tel: prefix, so tel:112 dials 112.
                MedicalIdUtils.dialNumber(context, spanUrl.substring(4));
                return true;
            }
            else if (Patterns.WEB_URL.matcher(spanUrl).matches()) {
                Intent i = new Intent(context, LockscreenWebviewActivity.class);
                i.putExtra("app.medicalid.intent.extra.TITLE", spanUrl);
                i.putExtra("app.medicalid.intent.extra.URL", spanUrl);
                context.startActivity(i);
                return true;
            }
            // A link that is neither tel: nor a web URL reports the event as not handled and skips
            // the default link click.
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
