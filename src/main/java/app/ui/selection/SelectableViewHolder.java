package app.ui.selection;

import android.view.View;

/**
 * Row of item T whose taps and long presses go to callback with the row's adapter position.
 * Subclasses look up their views in findViews, which runs at the end of the constructor, after
 * the row's own listeners are set, so a subclass may replace them.
 */
public abstract class SelectableViewHolder<T, L extends SelectableViewHolder.Refreshable> extends ClickableViewHolder<L> {

    public SelectableViewHolder(View itemView, L callback) {
        super(itemView, callback);
        findViews(itemView);
    }

    protected abstract void findViews(View itemView);

    /**
     * Receives the events of the rows: a tap on the row, a long press on it, and a press on one of
     * its child views, such as a button inside the row.
     */
    public interface Refreshable extends ClickableViewHolder.Listener {
        void onItemPressed(View view, int position);
    }
}
