/*
 * LinearLayout that caps its measured width and height at optional limits read from layout
 * attributes, then leaves the rest of measurement to LinearLayout.
 */
package app.medicalid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.medicalid.R;

public final class BoundedLinearLayout extends LinearLayout {
	public final int maxWidth;
	public final int maxHeight;

	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both limits are pixel sizes from the BoundedLinearLayout styleable; an absent attribute
		// gives 0, which onMeasure treats as no limit.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedLinearLayout);
		maxWidth = a.getDimensionPixelSize(1, 0);
		maxHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	/** {@inheritDoc} */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size of each spec is lowered and its mode is kept, e.g. maxWidth 400 with an
		// AT_MOST 1080 spec becomes AT_MOST 400, while a spec of 300 is left as is because the cap
		// is not smaller.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (maxWidth > 0 && maxWidth < width) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (maxHeight > 0 && maxHeight < height) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
