/*
 * Renders PreferenceActivity headers as list rows using the settings_headers_item layout. For each
 * position getView either inflates a row and caches its icon, title and summary views in the row's
 * tag, or takes them back from a recycled row, then fills all three from the header. The icon is
 * hidden when the header has no icon resource and the summary when it is empty.
 */
package app.medicalid.settings;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.medicalid.R;

import java.util.List;

/**
 * Adapter for preference headers that recycles row views through a view holder.
 */
public class CustomHeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
    /**
     * Kept as the row's tag so a recycled row can be refilled without new findViewById lookups.
     */
    static class HeaderViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
    }

    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Set to true in the constructor and never changed here; when false, the icon image is set but
     * its visibility is left as the recycled row had it.
     */
    private boolean showIcons;

    CustomHeaderAdapter(Context context, List<PreferenceActivity.Header> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row layout is never used.
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = R.layout.settings_headers_item;
        showIcons = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        final View view;

        if (convertView == null) {
            // attachToRoot is false so the row gets layout params from parent while the ListView
            // attaches the row itself.
            view = inflater.inflate(layoutResId, parent, false);

            // Creates a ViewHolder and stores references to the three child views
            holder = new HeaderViewHolder();
            holder.icon = view.findViewById(R.id.icon);
            holder.title = view.findViewById(R.id.title);
            holder.summary = view.findViewById(R.id.summary);
            view.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }

        // All view fields must be updated every time, because the view may be recycled
        PreferenceActivity.Header header = getItem(position);
        if (showIcons) {
            // An iconRes of 0 means the header has no icon, so the view is removed with GONE; a
            // recycled row that had hidden its icon is made visible again in the else branch.
            if (header.iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(header.iconRes);
            }
        } else {
            holder.icon.setImageResource(header.iconRes);
        }

        CharSequence title = header.getTitle(getContext().getResources());
        holder.title.setText(title);
        // The title doubles as the content description so screen readers announce the row by its
        // title.
        holder.title.setContentDescription(title);

        CharSequence summary = header.getSummary(getContext().getResources());
        // isEmpty is true for both null and zero-length text, so a header without a summary hides
        // the line instead of leaving a blank one.
        if (!TextUtils.isEmpty(summary)) {
            holder.summary.setVisibility(View.VISIBLE);
            holder.summary.setText(summary);
        } else {
            holder.summary.setVisibility(View.GONE);
        }

        return view;
    }
}
