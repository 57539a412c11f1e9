/*
 * Shows Image entries as a grid of checkable cards in which at most one position is marked as
 * selected. selectedPosition starts at -1, meaning none, and is handed to each
 * SelectableImageViewHolder on bind so the holder can decide whether to mark itself.
 * selectPosition and clearSelectionAt change that position; only selectPosition rebinds every row
 * itself, while clearSelectionAt resets the mark to -1 and removes an item.
 */
package us.renmeto.applockmaterial.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import app.ui.selection.SelectableViewHolder;
import app.settings.AppPreferences;
import app.settings.ThemeManager;
import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.Image;
import us.renmeto.applockmaterial.viewholders.SelectableImageViewHolder;

import java.util.ArrayList;

public class CheckableImageAdapter extends ImageGridAdapter<SelectableImageViewHolder> {

	/**
	 * A filteredItems position, or -1 when nothing is selected.
	 */
	private int selectedPosition;

	public CheckableImageAdapter(
			AppCompatActivity activity, SelectableViewHolder.Refreshable listener) {
		super(new ArrayList<Image>(0), listener);
		if (ThemeManager.getInstance().themeChanged) {
			layoutRes = R.layout.grid_card_check_dark;
		} else {
			layoutRes = R.layout.grid_card_check_light;
		}
		AppPreferences mPrefs = AppPreferences.getInstance(activity);
		mPrefs.isTabVisible("album_layout");
		loadAlbumArt = mPrefs.getBoolean("load_album_art", true);
		this.imageLoader = ImageLoader.getInstance(activity);
		selectedPosition = -1;
	}

	/**
	 * A full refresh is needed because both the previously selected card and the new one have to
	 * be rebound.
	 */
	public void selectPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return filteredItems.get(position).getSize();
	}

	@Override
	protected boolean matchesFilter(Image item, CharSequence constraint) {
		// Case-insensitive substring test on label or package name; an empty constraint matches
		// every image.
		return item.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())
				|| item.getPackageName().toLowerCase().contains(constraint.toString().toLowerCase());
	}

	@Override
	protected void bindItem(SelectableImageViewHolder holder, int position) {
		holder.bind(filteredItems.get(position), loadAlbumArt, imageLoader, selectedPosition);
	}

	@Override
	protected SelectableImageViewHolder createItem(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new SelectableImageViewHolder(v, listener, true);
	}

	/**
	 * The selection is reset before removeItem, so no card stays marked after items shift into the
	 * removed slot.
	 */
	public void clearSelectionAt(int position) {
		selectedPosition = -1;
		removeItem(position);
	}
}
