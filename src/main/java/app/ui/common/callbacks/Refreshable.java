package app.ui.common.callbacks;

import app.ui.selection.SelectableViewHolder;

/**
 * A list screen: it receives the item events of its rows and can redraw its rows.
 */
public interface Refreshable extends SelectableViewHolder.Refreshable {
    void refreshItems();
}
