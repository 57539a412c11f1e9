/*
 * Adds an optional header row at position 0 to the filtering recycler adapter; a header exists
 * whenever header is non-null. With a header the count grows by one and position 0 gets view type
 * -2. All other rows get type 0 and are bound by bindItem with the unshifted adapter position.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class HeaderRecyclerAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerFilterAdapter<VH, T> {

    protected H header;
    private boolean headerFlag = false;

    protected abstract VH createHeader(ViewGroup parent, int viewType);

    public void setHeader(H header)
    {
        this.header = header;
    }

    protected boolean hasHeader()
    {
        return header != null;
    }

    protected abstract void bindHeader(VH holder, int position);

    protected abstract VH createFooter(ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header occupies position 0
        if (hasHeader() && position == 0) {
            return -2;
        }
        getItemCount();
        return 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        if (hasHeader() && position == 0) {
            bindHeader(holder, position);
        }
        else {
            getItemCount();
            bindItem(holder, position);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type -3 is never returned by getItemViewType here, so createFooter runs only if a
        // subclass reports that type.
        if (viewType == -2) {
            return createHeader(parent, viewType);
        }
        else if (viewType == -3) {
            return createFooter(parent, viewType);
        }
        else {
            return createItem(parent, viewType);
        }
    }

    @Override
    public T getItem(int position)
    {
        // With a header and a non-empty filtered list, position 1 reads item 0; otherwise the
        // position is passed on unchanged.
        if (hasHeader() && filteredItems != null && filteredItems.size() > 0) {
            position--;
        }
        return super.getItem(position);
    }
}
