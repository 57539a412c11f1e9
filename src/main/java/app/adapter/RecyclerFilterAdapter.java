/*
 * Base RecyclerView adapter that displays filteredItems and narrows them with an
 * android.widget.Filter; subclasses supply matching, view creation and binding. The first filter
 * run copies the current filtered list into originalItems, and every later run filters that copy.
 * Each run publishes its result back into filteredItems and redraws all rows. The fast-scroll
 * bubble shows 'U' for every row.
 */
package app.adapter;

import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import app.ui.selection.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerFilterAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH>
        implements Filterable, INameableAdapter {

    public List<T> originalItems;
    public List<T> filteredItems;

    protected SelectableViewHolder.Refreshable listener;

    /**
     * Leaves filteredItems null, so the count is zero until a list is assigned.
     */
    public RecyclerFilterAdapter() {

    }

    /**
     * Keeps the given list itself, so clearItems and removeItem change the caller's list too.
     */
    public RecyclerFilterAdapter(List<T> items, SelectableViewHolder.Refreshable refreshable) {
        this.filteredItems = items;
        this.listener = refreshable;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position)
    {
        bindItem(holder, position);
    }

    @Override
    public Character getCharacterForElement(int position) {
        return 'U';
    }

    @Override
    public int getItemCount() {
        return filteredItems != null ? filteredItems.size() : 0;
    }

    public void clearItems()
    {
        if (filteredItems != null) {
            filteredItems.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return filteredItems.get(position);
    }

    public T removeItem(int position)
    {
        if (filteredItems == null)
            return null;
        // A position outside the list throws IndexOutOfBoundsException; only that row is announced
        // as removed.
        T item = filteredItems.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    protected abstract boolean matchesFilter(T item, CharSequence constraint);

    protected abstract void bindItem(VH holder, int position);
    protected abstract VH createItem(ViewGroup parent, int viewType);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filteredResults = new FilterResults();
                List<T> matchedItems = new ArrayList<>();
                if (originalItems == null) {
                    // The snapshot is taken once, on the filter's worker thread, from whatever
                    // filteredItems holds at that moment.
                    originalItems = new ArrayList<>(filteredItems);
                }
                if (constraint == null || constraint.length() == 0) {
                    // An empty or null constraint publishes originalItems itself, so afterwards
                    // filteredItems and the snapshot are one list.
                    filteredResults.count = originalItems.size();
                    filteredResults.values = originalItems;
                } else {
                    // Lowercased once here, so matchesFilter always receives lowercase text.
                    String filterString = constraint.toString().toLowerCase();
                    for (int k = 0; k < originalItems.size(); k++) {
                        T item = originalItems.get(k);
                        if (matchesFilter(item, filterString))
                            matchedItems.add(item);
                    }
                    filteredResults.count = matchedItems.size();
                    filteredResults.values = matchedItems;
                }
                return filteredResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; the list reference is replaced and every row is
                // rebound.
                filteredItems = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
