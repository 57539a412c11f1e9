package app.ui.recycler.listener;

import app.ui.selection.SelectableViewHolder;

/**
 * Receives taps, presses and long presses on the rows of a list; the rows report them through
 * SelectableViewHolder.Refreshable.
 */
public interface OnItemInteractionListener extends SelectableViewHolder.Refreshable {
}
