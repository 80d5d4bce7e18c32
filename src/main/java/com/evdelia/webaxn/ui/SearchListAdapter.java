/*
 * Backs a RecyclerView of TextView rows, one per entry, that show each label and tell the Listener
 * which entry was tapped. shown starts as the given list and is replaced only by publishResults,
 * so getItemCount and onBindViewHolder always read whatever the last filter produced.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.WidgetModel;

/** The rows of a search list, filtered on their labels without touching the list it was given. */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final Context context;
    private final WidgetModel model;
    private final List<ListItemData> items;
    private final boolean rtl;
    private final Listener listener;
    /**
     * Either the given list itself or a new list of matches; it is never modified in place.
     */
    private List<ListItemData> shown;

    public SearchListAdapter(Context context, WidgetModel model, ArrayList items, boolean rtl, Listener listener) {
        this.context = context;
        this.model = model;
        this.items = items;
        this.rtl = rtl;
        this.listener = listener;
        this.shown = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(24, 24, 24, 24);
        // Rows align right for right-to-left text and left otherwise; colour and size come from
        // the widget's style.
        row.setGravity(rtl ? Gravity.RIGHT : Gravity.LEFT);
        row.setTextColor(model.style.getTextColor());
        row.setTextSize(model.style.getTextSize());
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemData item = shown.get(position);
        ((TextView) holder.itemView).setText(item.getLabel());
        // The listener is set again on each bind, so a recycled row reports the entry it now
        // shows.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(item));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty query yields the full list itself, not a copy.
                List<ListItemData> found = items;
                if (constraint != null && constraint.length() > 0) {
                    // Both sides are lowercased with Locale.ROOT and matched as a substring, so
                    // the query "AB" matches the label "Cabin"; entries with a null label never
                    // match.
                    String text = constraint.toString().toLowerCase(Locale.ROOT);
                    found = new ArrayList<>();
                    for (ListItemData item : items) {
                        if (item.getLabel() != null && item.getLabel().toLowerCase(Locale.ROOT).contains(text)) {
                            found.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // shown is swapped and the rows are refreshed only on the UI thread.
                shown = (List<ListItemData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /** Told when a row is tapped. */
    public interface Listener {
        void onItemSelected(ListItemData item);
    }
}
