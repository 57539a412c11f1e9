package app.ui.selection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of item T whose taps and long presses go to callback with the row's adapter position.
 * Subclasses look up their views in findViews, which runs at the end of the constructor, after
 * the row's own listeners are set, so a subclass may replace them.
 */
public abstract class SelectableViewHolder<T, L extends SelectableViewHolder.Refreshable> extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public L callback;

    public SelectableViewHolder(View itemView, L callback) {
        super(itemView);
        this.callback = callback;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        findViews(itemView);
    }

    protected abstract void findViews(View itemView);

    /**
     * Ignored without a callback or while the row has no adapter position.
     */
    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (callback != null && position != RecyclerView.NO_POSITION) {
            callback.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        return callback != null && position != RecyclerView.NO_POSITION
                && callback.onItemLongClick(v, position);
    }

    /**
     * Receives the events of the rows: a tap on the row, a long press on it, and a press on one of
     * its child views, such as a button inside the row.
     */
    public interface Refreshable {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);

        void onItemPressed(View view, int position);
    }
}
