/*
 * Holds what the image grid adapters have in common: the ImageLoader, the album-art flag and the
 * card layout resource, all filled in by subclass constructors. pauseLoading and resumeLoading
 * pass straight to the loader, so they may be called only once a subclass has set imageLoader.
 */
package us.renmeto.applockmaterial.adapters;

import java.util.List;

import app.adapter.ListFilterAdapter;
import app.ui.selection.SelectableViewHolder;
import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.Image;

public abstract class ImageGridAdapter<T extends SelectableViewHolder<Image,
	SelectableViewHolder.Refreshable>> extends
		ListFilterAdapter<T, Image, SelectableViewHolder.Refreshable> {

	/**
	 * Stays false unless a subclass reads the preference into it.
	 */
	protected boolean loadAlbumArt = false;
	protected ImageLoader imageLoader;

	public ImageGridAdapter(List<Image> albums, SelectableViewHolder.Refreshable listener) {
		super(albums, listener);
	}

	/**
	 * Layout inflated by the subclasses' createItem; chosen in their constructors from
	 * ThemeManager.
	 */
	protected int layoutRes;

	public void pauseLoading() {
		imageLoader.pauseRequests();
	}

	public void resumeLoading() {
		imageLoader.resumeRequests();
	}

}
