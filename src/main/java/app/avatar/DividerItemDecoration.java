/*
 * Draws a themed divider after each visible RecyclerView item and reserves space for it.
 * getItemOffsets leaves a gap the size of the divider below each item (vertical) or to its right
 * (horizontal). onDraw then paints the divider into that gap on every draw pass. The drawable
 * comes from the theme's listDivider attribute. In vertical mode the divider starts a settings
 * dimension in from the left padding.
 */
package app.avatar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public Drawable divider;
    public int orientation;
    public float dividerLeftMargin;

    /**
     * Reads the drawable and recycles the TypedArray before checking orientation, so an invalid
     * orientation still throws IllegalArgumentException, but only after the array is recycled.
     */
    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
        // Kept as a float pixel value; onDraw truncates left plus this margin to an int.
        dividerLeftMargin = context.getResources().getDimension(R.dimen.settings_divider_left_margin);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // Example: no padding, a width of 1080 and a 72 px margin give a divider running from
            // x 72 to 1080.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts just below the child's bottom margin: a child ending at y 200 with margin
                // 8 and a 2 px divider gets 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds((int) (left + dividerLeftMargin), top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Horizontal mode uses no left margin and spans the parent's full padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // The bottom offset equals the divider height, which leaves the gap that onDraw draws into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
