/*
 * Filtering recycler adapter for selectable view holders; both constructors hand the base an item
 * list, the second a new empty ArrayList, plus the refresh callback.
 */
package app.adapter;

import app.ui.selection.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFilterAdapter<VH extends SelectableViewHolder<T, H>, T, H extends SelectableViewHolder.Refreshable>
        extends RecyclerFilterAdapter<VH, T> {

    public ListFilterAdapter(List<T> items, SelectableViewHolder.Refreshable refreshable) {
        super(items, refreshable);
    }

    public ListFilterAdapter(SelectableViewHolder.Refreshable refreshable) {
        super(new ArrayList<>(), refreshable);
    }

}
