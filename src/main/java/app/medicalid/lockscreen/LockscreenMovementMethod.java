/*
 * Handles links in lockscreen text. When the finger lifts over a URL span, a phone link starts a
 * call and a web link opens in an in-app web view activity. Touches that do not land on a URL span
 * go to the default LinkMovementMethod handling.
 */
package app.medicalid.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import app.medicalid.lockscreen.activities.LockscreenWebviewActivity;
import app.medicalid.util.Telephony;

public class LockscreenMovementMethod extends LinkMovementMethod {
  private Context context;

  public LockscreenMovementMethod(Context context) {
    super();
    this.context = context;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
     boolean handled = false;

     if (event.getAction() == MotionEvent.ACTION_UP) {

       float x = event.getX();
       float y = event.getY();

       // The touch point is mapped to a character offset, and only the first URL span covering
       // that offset is used.
       int offset = widget.getOffsetForPosition(x, y);

       // Look for URL span at the touched position:
       URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);

       if (spans.length != 0) {
         URLSpan span = spans[0];
         String url = span.getURL();

         // For "tel:5551234", the text after the four-character prefix, "5551234", is dialed.
         if (url.startsWith("tel:")) {
           Telephony.call(context, url.substring(4));
           handled = true;
         }
         else if (Patterns.WEB_URL.matcher(url).matches()) {
           Intent intent = new Intent(context, LockscreenWebviewActivity.class);
           intent.putExtra("app.medicalid.intent.extra.TITLE", url);
           intent.putExtra("app.medicalid.intent.extra.URL", url);
           context.startActivity(intent);
           handled = true;
         }
         else {
           // A URL span that is neither a phone link nor a web link consumes nothing and skips the
           // default link handling.
           return false;
         }
       }
     }

     if (!handled) {
       handled =  super.onTouchEvent(widget, buffer, event);
     }

     return handled;
  }
}
