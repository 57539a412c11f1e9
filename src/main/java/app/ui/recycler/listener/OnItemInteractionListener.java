package app.ui.recycler.listener;

import android.view.View;

/**
 * Receives taps, presses and long presses on the rows of a list.
 */
public interface OnItemInteractionListener {

    void onItemPressed(View view, int position);

    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
