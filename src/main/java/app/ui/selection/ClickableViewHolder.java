package app.ui.selection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row whose taps and long presses go to callback with the row's adapter position: a header, or,
 * through SelectableViewHolder, a row of an item. Subclasses may override onClick and onLongClick.
 */
public class ClickableViewHolder<L extends ClickableViewHolder.Listener> extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public L callback;

    public ClickableViewHolder(View itemView, L callback) {
        super(itemView);
        this.callback = callback;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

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

    public interface Listener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * The Listener a list screen implements to receive the clicks of its clickable rows.
     */
    public interface ItemClickListener extends Listener {
    }
}
