/*
 * Holds the drawing tools and colour palette that AvatarLoader reuses to paint letter tiles: one
 * paint, one canvas, one bounds rect and a one-character buffer, shared by every tile drawn.
 */
package app.avatar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.medicalid.R;

public class LetterTileProvider {
    public final TextPaint textPaint = new TextPaint();
    public final Rect textBounds = new Rect();
    public final Canvas canvas = new Canvas();
    public final char[] letterChars = new char[1];
    public final TypedArray colors;
    /**
     * Zero means no fixed colour, so AvatarLoader picks one from colors by the display name.
     */
    public int color = 0;

    public LetterTileProvider(Context context) {
        Resources resources = context.getResources();

        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0);
        // CENTER alignment lets drawText take the tile's middle as the letter's x position.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        colors = resources.obtainTypedArray(R.array.letter_tile_colors);
    }
}
