/*
 * Draws an image clipped to a circle centred in the view, with a border circle stroked over it.
 * The outline provider fixes the circle, clipping applies it, and onDraw adds the border from the
 * color and width the setters store. setPosition records the pager page index.
 */
package app.medicalid.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle on the view's smaller side, centred, with a border around it;
 * position is the pager page it shows.
 */
public class CircularImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;

    public CircularImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // E.g. a 200 by 100 view gives size 100, left 50 and top 0, so the oval is 50,0 to
                // 150,100.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        setClipToOutline(true);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the circle, so half the width is taken off the radius. E.g. 100
        // px with a 4 px border gives radius 48, and the stroke spans 46 to 50, inside the clip.
        float radius = (Math.min(getWidth(), getHeight()) - borderPaint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
    }
}
