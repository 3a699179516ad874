package app.avatar;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fades an item out as it is swiped and restores its opacity in clearView().
 */
public class SwipeFadeCallback extends ItemTouchHelper.Callback {

    public final RecyclerEventListener owner;

    public SwipeFadeCallback(RecyclerEventListener owner) {
        this.owner = owner;
    }

    /** Rows are dragged up and down, and swiped sideways. */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /** A dragged row is handed to the owner, which moves it. */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return owner.onItemMoved(recyclerView, source.getAdapterPosition(), target.getAdapterPosition());
    }

    /** A swiped row's position is handed to the owner (ProfileAdapter rebinds it, which brings it back). */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        owner.onPositionSelected(viewHolder.getAdapterPosition());
    }

    /**
     * Puts itemView back at full opacity, undoing the fade set in onChildDraw, before notifying an ActionCallback
     * holder through onShown.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1f);

        if (viewHolder instanceof ActionCallback) {
            ((ActionCallback) viewHolder).onShown();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Swiping: fade the item out the further it moves
        if (actionState == 1) {
            // Alpha falls linearly with distance. A dX of -540 on a 1080-pixel-wide view gives 1 -
            // 540/1080 = 0.5.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Every other action state is passed to the superclass unchanged.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
