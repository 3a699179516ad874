/*
 * Splits MultiAutoCompleteTextView text into tokens at spaces, so that completion works word by
 * word.
 */
package app.preference;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    public SpaceTokenizer() {}

    public int findTokenStart(CharSequence text, int cursor) {
        int i;
        // Walks back to just after the nearest space before the cursor; for example, "foo bar"
        // with the cursor at 7 gives 4.
        for(i = cursor; i > 0 && text.charAt(i - 1) != ' '; --i) {}

        return i;
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i;
        // Returns the index of the first space at or after the cursor, or the text length when no
        // space follows.
        for(i = cursor; i < text.length(); ++i) {
            if (text.charAt(i) == ' ') {
                return i;
            }
        }

        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i;
        for(i = text.length(); i > 0 && text.charAt(i - 1) == ' '; --i) {}

        if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
        } else {
            if (text instanceof Spanned) {
                // Appends a space after a completed token and copies the spans of styled text onto
                // the new string; for example, "abc" becomes "abc ".
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned)text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
