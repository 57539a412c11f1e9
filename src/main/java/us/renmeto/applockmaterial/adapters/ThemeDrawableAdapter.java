/*
 * Shows a list of NameWrapper theme entries, each bound by a ThemeViewHolder that receives the
 * current view mode and the shared ImageLoader. The view mode starts from AppPreferences, and
 * setViewMode replaces it and rebinds every row. The caller's list is used directly as
 * filteredItems, and each holder is given the Marker passed to the constructor.
 */
package us.renmeto.applockmaterial.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import app.adapter.HeaderRecyclerAdapter;
import app.marker.Marker;
import app.settings.AppPreferences;
import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.NameWrapper;
import us.renmeto.applockmaterial.viewholders.ThemeViewHolder;

import java.util.List;

public class ThemeDrawableAdapter extends HeaderRecyclerAdapter {

	private ImageLoader imageLoader;
	private Marker marker;
	/**
	 * Passed to every ThemeViewHolder on bind.
	 */
	private int viewMode = 0;

	public ThemeDrawableAdapter(AppCompatActivity activity,
			List<NameWrapper> themeNames, Marker marker) {
		// The list is kept by reference, so later changes to it by the caller, or by clearItems
		// here, affect both sides.
		this.filteredItems = themeNames;
		this.marker = marker;
		this.imageLoader = ImageLoader.getInstance(activity);
		viewMode = AppPreferences.getInstance(activity).getViewMode();
	}

	public void setViewMode(int mode) {
		viewMode = mode;
		notifyDataSetChanged();
	}

	@Override
	protected boolean matchesFilter(Object item, CharSequence constraint) {
		NameWrapper wr = (NameWrapper) item;
		return false;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (filteredItems == null) {
			return 0;
		}
		return filteredItems.size();
	}

	/**
	 * Empties the caller's list, since it is the same object, and then rebinds all rows.
	 */
	@Override
	public void clearItems() {
		filteredItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return (NameWrapper) filteredItems.get(position);
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position) {
		ThemeViewHolder th = (ThemeViewHolder) holder;
		th.bind((NameWrapper) filteredItems.get(position), viewMode, imageLoader);
	}

	@Override
	protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.theme_drawable_item, parent, false);
		return new ThemeViewHolder(v, marker);
	}

	@Override
	protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected void bindHeader(RecyclerView.ViewHolder holder, int pos) {
		ThemeViewHolder th = (ThemeViewHolder) holder;
	}

	@Override
	protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
		return null;
	}

	/**
	 * Ids are list positions, so an id stays tied to an entry only as long as the list keeps its
	 * order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
