/*
 * Abstract RecyclerView adapter base that declares no members of its own.
 */
package app.medicalid.util;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
