/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter. Vertical drags become onItemMove
 * calls between adapter positions, and a swipe toward either side becomes onItemDismiss. While a
 * row is swiped, it follows the finger and fades by how far it has travelled. clearView restores
 * full opacity once the gesture ends, so a reused view is not left transparent.
 */
package app.medicalid.util;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of {@link androidx.recyclerview.widget.ItemTouchHelper.Callback} that enables basic swipe and
 * drag-and-drop.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    /** Items are dragged up and down, and swiped sideways. */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags are allowed up and down; swipes are allowed toward start or end.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public final void onChildDraw(Canvas canvas,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it is swiped away
            View itemView = viewHolder.itemView;
            // Opacity falls linearly with distance; on a 400-pixel row, dX = -100 gives 0.75, and
            // a full-width swipe gives 0.
            float alpha = 1 - Math.abs(dX) / itemView.getWidth();
            itemView.setAlpha(alpha);
            // The translation is set here because the superclass drawing, which would otherwise
            // move the view, is skipped for swipes.
            itemView.setTranslationX(dX);
        } else {
            // Drags and idle states use the default drawing.
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Called when an item has been swiped away
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The holder's adapter position is read when the swipe completes and passed on as the row
        // to dismiss.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the alpha left by onChildDraw after a swipe, so the view is fully opaque again.
        viewHolder.itemView.setAlpha(1.0f);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped; returning false refuses the move.
        if (source.getItemViewType() != target.getItemViewType()) {
            // Items of different view types never trade places.
            return false;
        }
        // The adapter's boolean result is not checked; the move is reported as done whenever the
        // view types match.
        adapter.onItemMove(recyclerView, source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
}
