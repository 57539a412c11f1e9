/*
 * Shows Image entries as a grid of cards, with a dark or light card layout picked from
 * ThemeManager when the adapter is built. Each row is bound by ImageViewHolder, which receives the
 * album-art preference, the shared ImageLoader and the column count. The search filter matches on
 * label or package name.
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
import us.renmeto.applockmaterial.viewholders.ImageViewHolder;

import java.util.ArrayList;

public class CardGridAdapter extends ImageGridAdapter<ImageViewHolder> {

	/**
	 * Overwritten by the constructor; bindItem passes it to each ImageViewHolder.
	 */
	private int columns = 3;

	public CardGridAdapter(AppCompatActivity activity,
			SelectableViewHolder.Refreshable listener, int columns) {
		super(new ArrayList<Image>(0), listener);
		if (ThemeManager.getInstance().themeChanged) {
			layoutRes = R.layout.grid_items_cards_dark;
		} else {
			layoutRes = R.layout.grid_items_cards_light;
		}
		AppPreferences mPrefs = AppPreferences.getInstance(activity);
		mPrefs.isTabVisible("album_layout");
		// Album art is loaded unless the "load_album_art" preference has been set to false.
		loadAlbumArt = mPrefs.getBoolean("load_album_art", true);
		this.imageLoader = ImageLoader.getInstance(activity);
		this.columns = columns;
	}

	@Override
	public long getItemId(int position) {
		return filteredItems.get(position).getSize();
	}

	/**
	 * Case-insensitive substring test on label or package name: "Cam" matches the label "camera",
	 * and an empty constraint matches every image because every string contains "".
	 */
	@Override
	protected boolean matchesFilter(Image item, CharSequence constraint) {
		return item.getLabel().toLowerCase().contains(constraint.toString().toLowerCase())
				|| item.getPackageName().toLowerCase().contains(constraint.toString().toLowerCase());
	}

	@Override
	protected void bindItem(ImageViewHolder holder, int position) {
		holder.bind(filteredItems.get(position), loadAlbumArt, imageLoader, columns);
	}

	@Override
	protected ImageViewHolder createItem(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new ImageViewHolder(v, listener, true);
	}
}
