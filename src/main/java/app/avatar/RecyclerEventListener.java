/*
 * Callbacks from a list, for selecting an item and for moving an item between positions.
 */
package app.avatar;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerEventListener {
    void onPositionSelected(int position);
    boolean onItemMoved(RecyclerView recyclerView, int fromPosition, int toPosition);
}
