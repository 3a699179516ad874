/*
 * Draws round letter tiles: a filled circle whose color is picked from the letter_tile_colors
 * array by hashing a key, with one uppercase letter centered in white. A single TextPaint, Canvas,
 * Rect and char buffer are reused by every createTile call, so one instance must not draw on
 * several threads at once. A given key maps to the same array entry each time, unless
 * overrideColor holds a non-transparent value.
 */
package app.medicalid.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.medicalid.R;

/** Class for creating a tile with a colored background and a letter in the middle. */
public class LetterTileProvider {

    private final TypedArray colors;
    private final TextPaint textPaint = new TextPaint();
    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final char[] letterChars = new char[1];

    private int overrideColor = Color.TRANSPARENT;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        colors = res.obtainTypedArray(R.array.letter_tile_colors);
    }

    /** Create a tile bitmap of a given size for a letter, and a key used to determine its color. */
    public final Bitmap createTile(char letter, String key, int w, int h) {
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The radius is half the shorter side, so the circle fits a non-square bitmap; for
        // example, 100x60 gives r = 30.
        final int r = Math.min(h, w) / 2;

        canvas.setBitmap(bitmap);
        textPaint.setColor(colorFor(key));
        canvas.drawCircle(w / 2f, h / 2f, r, textPaint);

        textPaint.setColor(Color.WHITE);
        letterChars[0] = Character.toUpperCase(letter);
        // The text size equals the radius, which is half the circle's diameter.
        textPaint.setTextSize(r);
        textPaint.getTextBounds(letterChars, 0, 1, textBounds);
        final int textBoxHeight = textBounds.bottom - textBounds.top;
        // The baseline sits half the measured glyph height below the middle, which centers the
        // glyph vertically; for example, h = 60 and a 20-pixel glyph give a baseline of 40.
        // Align.CENTER at w / 2 centers it horizontally.
        final int textBaseline = h / 2 + textBoxHeight / 2;
        canvas.drawText(letterChars, 0, 1, w / 2, textBaseline, textPaint);
        return bitmap;
    }

    private int colorFor(String key) {
        if (overrideColor == Color.TRANSPARENT) {
            // The key's hash picks an array slot; for example, a hash of 17 with 8 colors gives
            // index 1. Black is used if that entry has no color. A null key throws here, but only
            // when no override is set.
            final int index = Math.abs(key.hashCode()) % colors.length();
            return colors.getColor(index, Color.BLACK);
        } else {
            return overrideColor;
        }
    }
}
