/*
 * Draws a line divider below each visible child of a RecyclerView, using the theme's listDivider
 * drawable inset on the left by a dimension resource. The constructor loads the drawable and the
 * margin. The Canvas overload of a paints one divider per attached child. The Rect overload of a
 * reserves the same height under each item, so the painted line does not overlap the next row.
 */
package app.medicalid.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private float leftMargin;
    private int orientation;
    private static final int[] ATTRS = {
            android.R.attr.listDivider
    };

    /**
     * Reads the theme's listDivider attribute, and recycles the TypedArray as soon as the drawable
     * is taken out of it.
     */
    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        orientation = LinearLayoutManager.VERTICAL;
        // getDimension returns pixels as a float, which is truncated when the bounds are set; only
        // the vertical branch applies this inset.
        leftMargin = context.getResources().getDimension(R.dimen.settings_divider_left_margin);
    }

    /**
     * Reuses the one drawable for every child by moving its bounds and then drawing it. Only
     * children attached now, as counted by getChildCount, get a divider.
     */
    @Override public final void a(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts at the child's bottom edge plus its bottom margin: with
                // bottom 200, margin 8 and intrinsic height 2, it spans y 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                // The float sum is truncated, so a left padding of 16 and a margin of 72.5 put the
                // left edge at 88.
                divider.setBounds((int) (left + leftMargin), top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Leaves space below each item equal to the divider's intrinsic height, which is where the
     * canvas overload draws the line.
     */
    @Override public final void a(Rect outRect, View v) {
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
}
