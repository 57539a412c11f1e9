/*
 * Shows installed apps as rows with a lock toggle, mixed with section header rows and a header
 * view of tool buttons. getItemViewType returns 1 for any position in headerPositions, and
 * createItem and bindItem branch on that type to build and fill either a SectionHolder or an
 * AppHolder. getItem turns a list position into an item index by subtracting the headers at fixed
 * positions 1, 5 and 9 that come before it. A tap on a row or on its lock button ends in
 * AppHolder.toggleLock, which flips the item's favorite flag, animates the lock icon and reports
 * the tap to the callback. setSectionsAndHeaders must supply a header list and a section list that
 * agree before header rows are bound.
 */
package us.renmeto.applockmaterial.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import app.adapter.HeaderRecyclerAdapter;
import app.ui.selection.ClickableViewHolder;
import app.ui.selection.SelectableViewHolder;
import app.common.imageloader.AppIconLoader;
import app.settings.ThemeManager;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.fragments.HomeFragment;
import us.renmeto.applockmaterial.models.AppItem;
import us.renmeto.applockmaterial.models.PackageRef;

import java.util.ArrayList;
import java.util.Iterator;

public class AppLockAdapter extends HeaderRecyclerAdapter {

	/**
	 * bindItem requests icons from this loader with the key "app:" followed by the item's
	 * displayName.
	 */
	private final AppIconLoader imageLoader;

	/**
	 * Passed to every HeaderHolder, whose onClick casts its callback to HomeFragment, so the
	 * header's callback must be a HomeFragment or header clicks throw ClassCastException.
	 */
	private ClickableViewHolder.Listener headerListener;

	/**
	 * Entry i names the header at the i-th of the positions 1, 5 and 9; replaced as a whole by
	 * setSectionsAndHeaders.
	 */
	private ArrayList<PackageRef> sections = new ArrayList<>(3);
	/**
	 * While this list is empty, no position has view type 1 and getItemCount adds no header rows.
	 */
	private ArrayList<Integer> headerPositions = new ArrayList<>(3);

	/**
	 * The Refreshable listener goes into the inherited listener field, which createItem hands to
	 * each AppHolder.
	 */
	public AppLockAdapter(Context context, ClickableViewHolder.Listener headerListener, SelectableViewHolder.Refreshable listener) {
		super();
		imageLoader = AppIconLoader.getInstance(context);
		this.headerListener = headerListener;
		this.listener = listener;
		imageLoader.setIconMode(0);
	}

	@Override
	protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected boolean matchesFilter(Object item, CharSequence constraint) {
		AppItem app = (AppItem) item;
		return false;
	}

	@Override
	protected void bindHeader(final RecyclerView.ViewHolder holder, int position) {

	}

	/**
	 * The header view is the privacy_header layout with the tool buttons that HeaderHolder wires
	 * up.
	 */
	@Override
	protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.privacy_header, parent, false);
		return new HeaderHolder(v, headerListener);
	}

	public class HeaderHolder extends ClickableViewHolder {

		public HeaderHolder(View view, ClickableViewHolder.Listener listener) {
			super(view, listener);
			// The tool buttons of the header report their clicks to onClick.
			for (int id : new int[] {R.id.btn_photo_lock, R.id.btn_video_vault, R.id.btn_profiles,
					R.id.btn_time_lock, R.id.btn_location_lock, R.id.btn_more}) {
				view.findViewById(id).setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			((HomeFragment) callback).onButtonClick(v);
		}

		@Override
		public boolean onLongClick(View v) {
			if (callback == null) {
				throw new NullPointerException();
			}
			return false;
		}
	}

	/**
	 * View type 1 marks a section header row; every other type is bound as an app row.
	 */
	@Override
	protected void bindItem(final RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) != 1) {
			final AppHolder appholder = (AppHolder) holder;
			final AppItem data = getItem(position);
			final AppIconLoader loader = imageLoader;
			// A new listener on each bind captures the item bound now, so a recycled row's lock
			// button acts on its current app and not on the one it showed before.
			appholder.lockButton.setOnClickListener(new LockToggleListener(appholder, data));
			// A locked app shows the closed lock tinted with the accent color; an unlocked one
			// shows the open lock, white when themeChanged is set and black otherwise.
			if (data.favorite) {
				appholder.lockButton.setImageResource(R.drawable.ic_lock_white_24dp);
				appholder.lockButton
						.setColorFilter(ThemeManager.getInstance().getAccentColor(),
								PorterDuff.Mode.MULTIPLY);
			} else {
				if (ThemeManager.getInstance().themeChanged) {
					appholder.lockButton.setImageResource(R.drawable.ic_lock_open_white_24dp);
				} else {
					appholder.lockButton.setImageResource(R.drawable.ic_lock_open_black_24dp);
				}

				// Clearing the filter stops a recycled row that last showed a locked app from
				// keeping the accent tint on its open lock.
				appholder.lockButton.clearColorFilter();
			}

			appholder.nameView.setText(data.name);

			// The second line shows the package name, not a size.
			appholder.sizeView.setText(data.packageName);

			appholder.optionButton.setOnClickListener(new ItemClickListener(appholder));

			if (loader != null) {
				loader.load(new StringBuilder().append("app:").append(data.displayName).toString(),
						appholder.iconView);
			}
		} else {

			// headers at positions 1, 5 and 9 show the first three sections
			int index = -1;
			switch (position) {
			case 1:
				index = 0;
				break;
			case 5:
				index = 1;
				break;
			case 9:
				index = 2;
				break;
			default:
				index = position;
				break;
			}

			// With headers at 1, 5 and 9, position 5 gives index 1, so the row shows
			// sections.get(1).name; the sections list needs at least three entries for all three
			// headers.
			SectionHolder sectionHolder = (SectionHolder) holder;
			String text = sections.get(index).name;
			sectionHolder.titleView.setText(text);
		}
	}

	/**
	 * Holds the title view of one section header row.
	 */
	public class SectionHolder extends RecyclerView.ViewHolder {

		TextView titleView;

		public SectionHolder(View view) {
			super(view);
			titleView = view.findViewById(R.id.txt_section_name);
		}
	}

	/**
	 * The theme is read when a holder is created, so holders made before themeChanged changes keep
	 * their old dark or light layout until RecyclerView creates new ones.
	 */
	@Override
	protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {

		if (viewType != 1) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(ThemeManager.getInstance().themeChanged ? R.layout.card_list_item
							: R.layout.card_list_item_light, parent, false);
			return new AppHolder(v, listener);
		}
		View v = LayoutInflater.from(parent.getContext())
				.inflate(ThemeManager.getInstance().themeChanged ? R.layout.section_header_item
						: R.layout.section_header_item_light, parent, false);
		return new SectionHolder(v);
	}

	public class AppHolder extends SelectableViewHolder<AppItem, SelectableViewHolder.Refreshable> {

		public AppHolder(View view, SelectableViewHolder.Refreshable listener) {
			super(view, listener);
		}

		/**
		 * Without usage access it shows the access dialog and returns before the flag changes or
		 * the callback hears of the tap.
		 */
		final void toggleLock(AppItem app, int pos, final ImageButton lock) {
			if (!Navigator.hasUsageAccess(lock.getContext())) {
				Navigator.showUsageAccessDialog(lock.getContext());
				return;
			}
			Animation anim = null;
			// The assignment flips favorite and the branch tests the new value: a newly locked app
			// plays rotate, a newly unlocked one plays rotate_reverse.
			if (app.favorite = !app.favorite) {
				anim = AnimationUtils.loadAnimation(lock.getContext(), R.anim.rotate);
			} else {
				anim = AnimationUtils.loadAnimation(lock.getContext(), R.anim.rotate_reverse);

			}

			anim.setRepeatCount(0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				// The icon is swapped only once the rotation ends, and app.favorite is read again
				// at that moment.
				@Override
				public void onAnimationEnd(Animation animation) {
					if (app.favorite) {
						lock.setImageResource(R.drawable.ic_lock_white_24dp);
						lock.setColorFilter(ThemeManager.getInstance().getAccentColor(),
								PorterDuff.Mode.MULTIPLY);
					} else {
						if (ThemeManager.getInstance().themeChanged) {
							lock.setImageResource(R.drawable.ic_lock_open_white_24dp);
						} else {
							lock.setImageResource(R.drawable.ic_lock_open_black_24dp);
						}
						lock.clearColorFilter();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			lock.startAnimation(anim);

			// The callback receives the lock button and the position that was passed in.
			if (callback != null) {
				callback.onItemClick(lock, pos);
			}
		}

		TextView nameView, sizeView;
		ImageView iconView;
		ImageButton optionButton;
		ImageButton lockButton;

		@Override
		public void findViews(View v) {
			nameView = v.findViewById(R.id.app_name);
			iconView = v.findViewById(R.id.app_icon);
			sizeView = v.findViewById(R.id.app_size);
			lockButton = v.findViewById(R.id.img_lock);
			optionButton = v.findViewById(R.id.optionbutton);
			// INVISIBLE rather than GONE keeps the button's space in the row's layout.
			optionButton.setVisibility(View.INVISIBLE);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A row being removed or rebound has no position.
					if (getAdapterPosition() == RecyclerView.NO_POSITION) {
						return;
					}
					// getOuter().getItem maps the adapter position past the section headers before
					// the lock is toggled, so a tap on the row acts the same as a tap on its lock.
					AppItem item = getOuter().getItem(getAdapterPosition());
					toggleLock(item, getAdapterPosition(), lockButton);
				}
			});
		}

		final AppLockAdapter getOuter() {
			return AppLockAdapter.this;
		}
	}

	/**
	 * Example: position 3 gives item 2, position 7 gives item 5 and position 12 gives item 9;
	 * positions 0 and 1 are passed on unchanged.
	 */
	@Override
	public AppItem getItem(int position) {

		// skip the section headers at positions 1, 5 and 9
		if (position > 1 && position < 5) {
			position = position - 1;
		} else if (position > 5 && position < 9) {
			position = position - 2;
		} else if (position > 9) {
			position = position - 3;
		}
		return (AppItem) super.getItem(position);
	}

	/**
	 * Sets favorite on every item in filteredItems and rebinds all rows so each lock icon is
	 * redrawn.
	 */
	public void selectAll() {
		Iterator<AppItem> iterator = filteredItems.iterator();
		while (iterator.hasNext()) {
			iterator.next().favorite = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * Both lists are stored as given and no refresh is made, so the rows change on the next notify
	 * call.
	 */
	public void setSectionsAndHeaders(ArrayList<PackageRef> sections,
			ArrayList<Integer> headerPositions) {
		this.sections = sections;
		this.headerPositions = headerPositions;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so an app without a name is indexed under
	 * 'U'.
	 */
	@Override
	public Character getCharacterForElement(int position) {
		String name = getItem(position).name;
		return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
	}

	/**
	 * Clears favorite on every item in filteredItems and rebinds all rows.
	 */
	public void deselectAll() {
		Iterator<AppItem> iterator = filteredItems.iterator();
		while (iterator.hasNext()) {
			iterator.next().favorite = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return headerPositions.contains(position) ? 1
				: super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// Each section adds one header row on top of the app rows, but only where the rows before
		// it reach its position, so a short list ends with its last app row.
		int count = super.getItemCount();
		// Count grows as headers are counted, so later entries are tested against the larger
		// total. Example: 6 apps with headers [1, 5, 9]: 1 < 6 gives 7, 5 < 7 gives 8, and 9 is
		// not below 8, so the list has 8 rows.
		for (int headerPosition : headerPositions) {
			if (headerPosition < count) {
				count++;
			}
		}
		return count;
	}
}
