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

    /**
     * The adapter receives every move and dismiss from this callback.
     */
    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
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
            // Alpha falls linearly with distance: half the width swiped gives 0.5, full width
            // gives 0.
            float alpha = 1 - Math.abs(dX) / itemView.getWidth();
            itemView.setAlpha(alpha);
            itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Called when an item has been swiped away
    @Override
    public final void a(RecyclerView.ViewHolder viewHolder) {
        // The swiped item is forwarded to the adapter, which must remove it.
        adapter.onItemDismiss(viewHolder.e());
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity, since a swipe leaves the view faded and views are reused.
        viewHolder.itemView.setAlpha(1.0f);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Items whose f values differ are never swapped; returning false refuses the move.
        if (source.f != target.f) {
            return false;
        }
        adapter.onItemMove(recyclerView, source.e(), target.e());
        return true;
    }
}
