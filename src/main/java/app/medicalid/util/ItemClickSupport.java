/*
 * Wires click and long-click handling into RecyclerView item views. As each child view attaches,
 * attachStateChangeListener installs the shared onClickListener and onLongClickListener, but only
 * for whichever item listener is non-null at that moment. Both handlers pass the clicked view to
 * recyclerView.a and call e on the holder it returns, so recyclerView must be set before any click
 * arrives. A long click returns the listener's answer, or false when no listener is set, which
 * leaves the view's default handling to run.
 */
package app.medicalid.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Associates click and long click listeners with the item views of a RecyclerView.
 */
public class ItemClickSupport {

    RecyclerView recyclerView;

    OnItemClickListener onItemClickListener;

    OnItemLongClickListener onItemLongClickListener;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.a(view);
                holder.e();
            }
        }
    };

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.a(view);
                OnItemLongClickListener listener = onItemLongClickListener;
                holder.e();
                // The long click counts as consumed exactly when onItemLongClick returns true.
                return listener.onItemLongClick();
            }
            return false;
        }
    };

    // Attaches the click listeners to each child view as it is added to the RecyclerView.
    final RecyclerView.OnChildAttachStateChangeListener attachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public final void onChildViewAttachedToWindow(View view) {
                    // Views attached while a listener is null get no handler, and this callback
                    // does not revisit views that are already attached.
                    if (onItemClickListener != null) {
                        view.setOnClickListener(onClickListener);
                    }
                    if (onItemLongClickListener != null) {
                        view.setOnLongClickListener(onLongClickListener);
                    }
                }

                @Override
                public final void onChildViewDetachedFromWindow(View view) {
                }
            };

    public interface OnItemLongClickListener {
        boolean onItemLongClick();
    }

    public interface OnItemClickListener {
    }
}
