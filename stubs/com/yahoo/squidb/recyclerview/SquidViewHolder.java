// Stand-in for SquiDB's com.yahoo.squidb.recyclerview.SquidViewHolder: a ViewHolder with the model
// its row is bound to. Written from this project's callers.
package com.yahoo.squidb.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.squidb.data.AbstractModel;

public class SquidViewHolder<T extends AbstractModel> extends RecyclerView.ViewHolder {

    public final T item;

    public SquidViewHolder(View itemView, T item) {
        super(itemView);
        this.item = item;
    }
}
