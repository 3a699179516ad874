/*
 * Pill-shaped strip showing which part of a paged view is visible: a full-width background pill
 * with a one-page-wide highlight pill sliding along it. Callers feed setPageCount and setPosition,
 * and onSizeChanged supplies the size; these update the shared width, count and pageStep fields
 * and trigger a redraw. Both pills are drawn by drawRoundedRect, which reuses the shared path and
 * rect fields on every draw.
 */
package app.medicalid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.medicalid.R;

public class PagerPositionStrip extends View {
	public int viewWidth, viewHeight;
	public int pageCount;
	public float position = 0;
	public float pageStep;
	public int highlightColor = Color.BLACK;
	public int backgroundColor = Color.argb(0x80, 0, 0, 0);
	public Path path = new Path();
	public RectF rect = new RectF();
	public Paint backgroundPaint, highlightPaint;

	public PagerPositionStrip(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerPositionStrip);
		// Styleable entries 0 and 1 give the background and highlight colors, falling back to the
		// field defaults.
		backgroundColor = a.getColor(0, backgroundColor);
		highlightColor = a.getColor(1, highlightColor);
		a.recycle();

		backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setAntiAlias(true);

		highlightPaint = new Paint();
		highlightPaint.setColor(highlightColor);
		highlightPaint.setAntiAlias(true);
	}

	/**
	 * Builds a stadium shape whose end caps are semicircles of half the rect's height; it assumes
	 * the rect is at least as wide as it is tall.
	 */
	public final void drawRoundedRect(Canvas canvas, RectF rect, Paint paint) {
		float radius = rect.height() / 2;
		path.reset();
		path.moveTo(rect.left + radius, rect.top);
		path.lineTo(rect.right - radius, rect.top);
		float savedLeft = rect.left;
		// rect is narrowed for a moment to a square at its right end so arcTo traces the right cap
		// from the top (270 degrees) round to the bottom, then it is restored.
		rect.left = rect.right - (radius * 2);
		path.arcTo(rect, 270, 180);
		rect.left = savedLeft;
		path.lineTo(rect.left + radius, rect.bottom);
		float savedRight = rect.right;
		// The same for the left cap: a square at the left end, swept 180 degrees from the bottom
		// (90) up to the top.
		rect.right = rect.left + rect.height();
		path.arcTo(rect, 90, 180);
		rect.right = savedRight;
		path.close();
		canvas.drawPath(path, paint);
	}

	public final void updatePageStep() {
		// One page's width in pixels, e.g. 300 px over 3 pages gives 100; zero pages gives 0
		// instead of dividing by zero.
		pageStep = pageCount > 0 ? 1f * viewWidth / pageCount : 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.top = 0;
		rect.bottom = viewHeight;
		rect.left = 0;
		rect.right = viewWidth;
		drawRoundedRect(canvas, rect, backgroundPaint);
		// With no pages only the background is drawn.
		if (pageCount == 0) {
			return;
		}
		rect.top = 0;
		rect.bottom = viewHeight;
		// The highlight starts at the position's share of the width, e.g. width 300, 3 pages and
		// position 1.5 give left 150 and right 250.
		rect.left = position / pageCount * viewWidth;
		rect.right = rect.left + pageStep;
		drawRoundedRect(canvas, rect, highlightPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize with 0 takes the exact size under an EXACTLY spec and 0 otherwise, so the
		// layout must give this view fixed dimensions.
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewHeight = h;
		viewWidth = w;
		updatePageStep();
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		updatePageStep();
		// postInvalidateOnAnimation schedules the redraw for the next frame and may be called off
		// the UI thread.
		postInvalidateOnAnimation();
	}

	public void setPosition(float position) {
		// Position is measured in pages; a fractional value places the highlight part way between
		// two pages.
		this.position = position;
		postInvalidateOnAnimation();
	}
}
