/*
 * Shows the home list from an AppListLoader, plus feature buttons that open tool screens, and
 * keeps itself in step with app-wide broadcasts. A ChangeReceiver registered when the activity
 * attaches forwards "accent_color_changed" and "profile_changed" to handleBroadcast, which
 * recolors views or restarts the loader. When loading finishes, bindData attaches three fixed
 * section headers to the AppLockAdapter. The check button and the check-all button share state:
 * the check button's Integer tag (0 none, 1 partial, 2 all) and the check-all button's label.
 */
package us.renmeto.applockmaterial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.adapter.RecyclerFilterAdapter;
import app.ui.selection.ClickableViewHolder;
import app.ui.selection.SelectableViewHolder;
import app.settings.AppPreferences;
import app.settings.StoragePermissions;
import app.settings.StorageUtils;
import app.settings.ThemeManager;
import app.settings.ThemePreferences;
import us.lanlelin.loader.AppListLoader;
import us.syvitro.activities.BaseActivity;
import us.renmeto.applockmaterial.SettingsActivity;
import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.adapters.AppLockAdapter;
import us.renmeto.applockmaterial.core.ModelComparator;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.models.AppItem;
import us.renmeto.applockmaterial.models.PackageRef;

public class HomeFragment extends AppListBaseFragment implements SelectableViewHolder.Refreshable, ClickableViewHolder.ItemClickListener {
	private ChangeReceiver changeReceiver = new ChangeReceiver(null);

	/**
	 * Static dispatcher called by ChangeReceiver, matching actions case-insensitively. An accent
	 * change retints the check-all button, reapplies theme colors and the scroll bar, redraws
	 * every row if an adapter exists, then refreshes items. A profile change only restarts the
	 * loader so the list is read again. Any other action does nothing.
	 */
	static void handleBroadcast(HomeFragment fragment, String action) {
        if (fragment == null) {
            throw null;
        }
		if ("accent_color_changed".equalsIgnoreCase(action)) {
            ViewCompat.setBackgroundTintList(fragment.checkAllButton, ColorStateList.valueOf(ThemePreferences.getInstance(fragment.activity).getAccentColor()));
            fragment.applyThemeColor();
            fragment.updateScrollBar();
			if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
			fragment.refreshItems();
		} else if ("profile_changed".equalsIgnoreCase(action)) {
			fragment.restartLoader();
		}
	}

	/**
	 * Starts ToolbarFabActivity with the given "type" extra. On Marshmallow and later it first
	 * needs external storage write permission; without it, StoragePermissions asks, passing
	 * whether the user denied before, and the granted callback starts the same activity. type is
	 * final so the callback can reuse it.
	 */
	private void openToolActivity(final int type) {
		AppCompatActivity activity = this.activity;
		// True before Marshmallow or when already granted; on an older device the permission check
		// is skipped entirely.
		if ((StorageUtils.isAtLeastMarshmallow() && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ? false : true)) {
			this.activity.startActivity(new Intent(this.activity, ToolbarFabActivity.class).putExtra("type", type));
		} else {
			new StoragePermissions().requestStoragePermissionWithTitle(activity, "0", AppPreferences.getInstance(activity).isPermissionDenied(), new BaseActivity.ActivityCallback() {
                @Override
				public void onPermissionGranted(String str) {
					HomeFragment.this.activity.startActivity(new Intent(HomeFragment.this.activity, ToolbarFabActivity.class).putExtra("type", type));
				}

				@Override
				public void onPreferenceChanged(String str) {
				}
			});
		}
	}

	/**
	 * Registers for both broadcast actions each time the fragment attaches; the null check
	 * recreates the receiver if the field was cleared. This registration pairs with the unregister
	 * in onViewDestroyed.
	 */
	@Override
	protected void onActivityAttached(AppCompatActivity activity) {
		super.onActivityAttached(activity);
		if (changeReceiver == null) {
            changeReceiver = new ChangeReceiver(null);
        }
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("profile_changed");
		intentFilter.addAction("accent_color_changed");
		this.activity.registerReceiver(changeReceiver, intentFilter);
	}

	@Override
	protected void onViewDestroyed() {
		// Unregisters the receiver registered in onActivityAttached, so the activity stops
		// delivering actions to this fragment.
		ChangeReceiver changeReceiver = this.changeReceiver;
		if (changeReceiver != null) {
            this.activity.unregisterReceiver(changeReceiver);
        }
	}

	@Override
	public RecyclerFilterAdapter createAdapter() {
		// The fragment is passed twice, as the refresh and the click listener the adapter reports
		// to; the header flag makes the adapter show section headers.
		AppLockAdapter adapter = new AppLockAdapter(this.activity, this, this);
        adapter.setHeader(Boolean.TRUE);
		return adapter;
	}

	@Override
	protected String getEmptyMessage(AppCompatActivity activity) {
		return null;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(this.activity);
	}

	@Override
	protected int getLoaderId() {
		// Id 10 keys this list's loader; ThemeFragment uses id 30 for its own.
		return 10;
	}

	@Override
	protected Loader<List<AppItem>> createLoader(int id, Bundle args) {
		return new AppListLoader(this.activity, new ModelComparator());
	}

	@Override
	protected void bindData(Loader loader, List list) {
		refreshItems();
		ArrayList sections = new ArrayList(3);
		ArrayList headerPositions = new ArrayList(3);
		PackageRef section = null;
		int headerPosition = 0;
		// k maps 0 to "Advanced" at position 1, 1 to "Switch Lock" at 5, and 2 to "General" at 9.
		for (int k = 0; k < 3; k++) {
			if (k != 0) {
				if (k != 1) {
					if (k == 2) {
						section = new PackageRef("General", 9);
						headerPosition = 9;
					}
				} else {
					section = new PackageRef("Switch Lock", 5);
					headerPosition = 5;
				}
			} else {
				section = new PackageRef("Advanced", 1);
				headerPosition = 1;
			}
			sections.add(section);
			headerPositions.add(headerPosition);
		}
		((AppLockAdapter) this.adapter).setHeader(Boolean.TRUE);
		((AppLockAdapter) this.adapter).setSectionsAndHeaders(sections, headerPositions);
	}

	@Override
	protected void clearData(Loader loader) {
	}

	@Override
	public void onItemPressed(View view, int position) {
	}

	/**
	 * Each feature button maps to a fixed ToolbarFabActivity type: photo 1, video 2, profiles 3,
	 * time 5, location 6. btn_more opens SettingsActivity directly, with no permission check.
	 * Unlisted ids do nothing.
	 */
	public void onButtonClick(View view) {
		switch (view.getId()) {
            case R.id.btn_location_lock:
                openToolActivity(6);
                break;
            case R.id.btn_more:
                this.startActivity(new Intent(this.activity, SettingsActivity.class));
                break;
            case R.id.btn_photo_lock:
                this.openToolActivity(1);
                break;
            case R.id.btn_profiles:
                this.openToolActivity(3);
                break;
            case R.id.btn_time_lock:
                this.openToolActivity(5);
                break;
            case R.id.btn_video_vault:
                this.openToolActivity(2);
                break;
        }
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Passes the row's displayName, not a package name, to toggleLock.
		SettingsStore.getInstance(this.activity).toggleLock(((AppLockAdapter) this.adapter).getItem(position).displayName);
	}

	/**
	 * Handles two buttons. check1 cycles the check button's tag 0 to 1 to 2 to 0. bkp is the
	 * check-all button: it is gated on usage access and reads its own label to choose between
	 * select all and deselect all, setting the tag to match.
	 */
	@Override
	public void onClick(View view) {
        int viewId = view.getId();
        // Any id other than bkp or check1 returns with no change; check1 is also ignored while
        // there is no adapter.
        if (viewId != R.id.bkp) {
            if (viewId != R.id.check1 || adapter == null) {
                return;
            }
            // Going from 0 to 1 only marks each non-hidden filtered item as favorite and redraws;
            // it does not call selectAll.
            if (this.checkButton.getTag().equals(0)) {
                this.checkButton.setTag(1);
                this.checkButton.setImageResource(R.drawable.ic_indeterminate_check_box_white_24dp);
                this.checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                AppLockAdapter adapter = (AppLockAdapter) this.adapter;
                for (AppItem appItem : (List<AppItem>) adapter.filteredItems) {
                    if (!appItem.hidden) {
                        appItem.favorite = true;
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (this.checkButton.getTag().equals(1)) {
                // Going from 1 to 2 selects all and relabels the check-all button, so a later bkp
                // press deselects.
                this.checkButton.setTag(2);
                this.checkButton.setImageResource(R.drawable.ic_check_box_white_24dp);
                this.checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                ((AppLockAdapter) this.adapter).selectAll();
                this.checkAllButton.setText(R.string.uncheck_all);
            } else {
                this.checkButton.setTag(0);
                // The outline icon is white when themeChanged is true and black otherwise; the
                // accent filter is then cleared.
                if (ThemeManager.getInstance().themeChanged) {
                    this.checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                } else {
                    this.checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
                this.checkButton.setColorFilter(null);
                ((AppLockAdapter) this.adapter).deselectAll();
                this.checkAllButton.setText(R.string.check_all);
            }
        } else if (!Navigator.hasUsageAccess(view.getContext())) {
            Navigator.showUsageAccessDialog(view.getContext());
        } else if (adapter == null) {
        } else {
            // The label acts as state: after selecting, it flips to uncheck_all, so the next press
            // takes the else branch and flips it back.
            if (this.checkAllButton.getText().equals(this.getString(R.string.check_all))) {
                this.checkButton.setTag(2);
                this.checkButton.setImageResource(R.drawable.ic_check_box_white_24dp);
                this.checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                ((AppLockAdapter) this.adapter).selectAll();
                this.checkAllButton.setText(R.string.uncheck_all);
            } else {
                this.checkButton.setTag(0);
                if (ThemeManager.getInstance().themeChanged) {
                    this.checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                } else {
                    this.checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
                ((AppLockAdapter) this.adapter).deselectAll();
                this.checkAllButton.setText(R.string.check_all);
            }
        }
	}

	@Override
	public void onResume() {
		super.onResume();
        Context context = this.activity;
		// Only when usage access is granted and "com.android.settings" is locked, the item at
		// position 4 is marked favorite and only that row is redrawn.
		if (Navigator.hasUsageAccess(context)) {
            boolean settingsLocked = SettingsStore.getInstance(context).isAppLocked("com.android.settings");
			if (settingsLocked) {
				if (this.adapter != null) {
					AppLockAdapter lockAdapter = (AppLockAdapter) this.adapter;
                    List<AppItem> list = lockAdapter.filteredItems;
					// Needs at least 5 filtered items: with 4 items, or a null list counted as 0,
					// nothing happens.
					if ((list != null ? list.size() : 0) > 4) {
						lockAdapter.getItem(4).favorite = true;
						lockAdapter.notifyItemChanged(4);
					}
				}
			}
		}
	}

	/**
	 * Inner receiver so onReceive can reach the enclosing fragment; it only forwards the intent's
	 * action to handleBroadcast.
	 */
	private class ChangeReceiver extends BroadcastReceiver {
        ChangeReceiver(Object obj) {
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(HomeFragment.this, intent.getAction());
		}
	}
}
