package app.avatar;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fades an item out as it is swiped and restores its opacity in a().
 */
public class SwipeFadeCallback extends b.u.e.n.d_2 {

    public final RecyclerEventListener owner;

    public SwipeFadeCallback(RecyclerEventListener owner) {
        this.owner = owner;
    }

    /**
     * Puts b_4 back at full opacity, undoing the fade set in f, before notifying an ActionCallback
     * holder through onShown.
     */
    @Override
    public void a(RecyclerView recyclerView, RecyclerView.b0 viewHolder) {
        super.a(recyclerView, viewHolder);
        viewHolder.b_4.setAlpha(1f);

        if (viewHolder instanceof ActionCallback) {
            ((ActionCallback) viewHolder).onShown();
        }
    }

    @Override
    public void f(Canvas c, RecyclerView recyclerView, RecyclerView.b0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Swiping: fade the item out the further it moves
        if (actionState == 1) {
            // Alpha falls linearly with distance. A dX of -540 on a 1080-pixel-wide view gives 1 -
            // 540/1080 = 0.5.
            float alpha = 1 - Math.abs(dX) / viewHolder.b_4.getWidth();
            viewHolder.b_4.setAlpha(alpha);
            viewHolder.b_4.setTranslationX(dX);
        } else {
            // Every other action state is passed to the superclass unchanged.
            super.f(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
