/*
 * Receives drag moves and swipe dismissals as adapter positions from the item touch callback.
 */
package app.medicalid.util;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
