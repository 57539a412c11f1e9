/*
 * Base for list-view adapters holding a list of items plus extra rows whose positions are kept in
 * extraPositions. The count is the item count plus the extra positions, or zero while items is
 * null, and each position doubles as its id. Nested holder classes keep row views for header and
 * item layouts.
 */
package app.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListAdapter<T, F, H> extends BaseAdapter {

    protected List<T> cachedItems;
    protected List<T> items;

    protected ArrayList<H> extraItems = new ArrayList<H>(3);
    protected ArrayList<Integer> extraPositions = new ArrayList<Integer>(3);

    protected F owner;
    protected int mode;

    public ObjectListAdapter(Object owner, int mode)
    {
        // Unchecked cast: a wrong owner type fails only where owner is later used as F.
        this.owner = (F) owner;
        this.mode = mode;
    }

    public List<T> getItems()
    {
        return items;
    }

    public void setItems(List<T> items)
    {
        this.items = items;
        this.cachedItems = null;
    }

    @Override
    public int getCount()
    {
        if (items == null)
            return 0;
        return items.size() + extraPositions.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public class HeaderViewHolder
    {
        public TextView label;
    }

    public class ItemViewHolder
    {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;

        public ImageButton primaryButton;
        public ImageButton secondaryButton;
    }
}
