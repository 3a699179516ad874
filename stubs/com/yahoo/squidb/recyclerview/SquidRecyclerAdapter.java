// Stand-in for SquiDB's com.yahoo.squidb.recyclerview.SquidRecyclerAdapter: a RecyclerView adapter
// over a SquidCursor that reads each row into its holder's item. Written from this project's
// callers.
package com.yahoo.squidb.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Property;

public abstract class SquidRecyclerAdapter<T extends AbstractModel, V extends SquidViewHolder<T>>
        extends RecyclerView.Adapter<V> {

    private SquidCursor<? extends T> cursor;
    private final Property<Long> idProperty;

    public SquidRecyclerAdapter() {
        this(null);
    }

    /** With an id property, rows have stable ids read from it. */
    public SquidRecyclerAdapter(Property<Long> idProperty) {
        this.idProperty = idProperty;
        setHasStableIds(idProperty != null);
    }

    public SquidCursor<? extends T> getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (idProperty == null || cursor == null || !cursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        Long id = cursor.get(idProperty);
        return id == null ? RecyclerView.NO_ID : id;
    }

    @Override
    public final void onBindViewHolder(V holder, int position) {
        cursor.moveToPosition(position);
        holder.item.readPropertiesFromCursor(cursor);
        onBindSquidViewHolder(holder, position);
    }

    /** Binds holder, whose item already holds the row at position. */
    public abstract void onBindSquidViewHolder(V holder, int position);

    /** Shows newCursor and returns the old one, which the caller closes. */
    public SquidCursor<? extends T> swapCursor(SquidCursor<? extends T> newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        SquidCursor<? extends T> old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
