/*
 * Lists saved profiles through a ProfileListLoader and ProfileAdapter, and lets the user activate,
 * edit, create or delete them. Activating a profile, by tapping its row or checking its radio
 * button, writes its id and package names to SettingsStore and broadcasts profile_changed. A long
 * press on a row at position 2 or later starts a ContextBar selection mode. In that mode each
 * Profile's enabled flag marks it as selected, and the delete action removes the marked rows from
 * ProfileDbHelper and the adapter. A profile_added broadcast restarts the loader; its receiver is
 * registered in onActivityAttached and removed in onViewDestroyed.
 */
package us.renmeto.applockmaterial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.ui.AppUtils;
import app.actionmode.ContextBar;
import app.actionmode.ContextBarHelper;
import app.adapter.RecyclerFilterAdapter;
import app.ui.base.LoaderListFragment;
import app.ui.selection.SelectableViewHolder;
import app.settings.ThemeManager;

import com.tools.applock.R;

import java.util.List;

import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.adapters.ProfileAdapter;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.ProfileDbHelper;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.loader.ProfileListLoader;
import us.renmeto.applockmaterial.models.Profile;

public class ProfileListFragment extends LoaderListFragment implements SelectableViewHolder.Refreshable, View.OnClickListener, ContextBar.ContextBarListener {
    /**
     * Created on the first attach and then reused. It is registered on each attach and
     * unregistered when the view is destroyed.
     */
    private ProfileAddedReceiver profileReceiver;
    /**
     * Non-null only while the selection bar exists. Several handlers branch on it to tell
     * selection mode apart from normal taps.
     */
    protected ContextBar actionMode;

    /**
     * Called from the receiver. A case-insensitive match on profile_added reloads the list through
     * the loader.
     */
    static void handleProfileAdded(ProfileListFragment fragment, String action) {
        if (ProfileAddedReceiver.PROFILE_ADDED.equalsIgnoreCase(action))
            fragment.restartLoader();
    }

    @Override
    protected int getLoaderId() {
        return 1;
    }

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {

        // The background follows ThemeManager's themeChanged flag: black when it is set, white
        // otherwise.
        if (ThemeManager.getInstance().themeChanged) {
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black));

        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }
        if (profileReceiver == null) {
            profileReceiver = new ProfileAddedReceiver();
        }
        IntentFilter profileFilter = new IntentFilter(ProfileAddedReceiver.PROFILE_ADDED);
        this.activity.registerReceiver(profileReceiver, profileFilter);
        super.onActivityAttached(activity);
    }

    @Override
    protected void onViewDestroyed() {
        if (profileReceiver != null) {
            this.activity.unregisterReceiver(profileReceiver);
        }
    }

    @Override
    protected String getEmptyMessage(AppCompatActivity activity) {
        return null;
    }

    @Override
    public RecyclerFilterAdapter createAdapter() {
        return new ProfileAdapter(activity, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    protected Loader<List<Profile>> createLoader(int id, Bundle args) {
        return new ProfileListLoader(activity);
    }

    @Override
    protected void readArguments(Bundle arguments) {
    }

    @Override
    protected void bindData(Loader loader, List data) {
    }

    @Override
    protected void clearData(Loader loader) {

    }

    /**
     * Clears the enabled flag, which doubles as the selection mark, on every filtered profile, so
     * rows leave selection mode unmarked. This is skipped when the adapter is empty.
     */
    public boolean onDestroyActionMode(ContextBar actionMode) {
        if (adapter.getItemCount() != 0)
            for (Profile profile : ((ProfileAdapter) adapter).filteredItems) {
                profile.setEnabled(false);
            }
        this.actionMode = null;
        return true;
    }

    public boolean onActionItemClicked(MenuItem item) {
        if (adapter == null) return false;

        // With nothing selected, a toast is shown and no action runs.
        if (((ProfileAdapter) adapter).countSelectedProfiles() == 0) {
            AppUtils.showToastResource(activity, R.string.no_app_selected);
            return false;
        }

        switch (item.getItemId()) {
            case R.id.delete:

                // Walks from the last index down, so removing row i never shifts rows still to be
                // visited. For example, with rows 2 and 4 marked, row 4 goes first and row 2 stays
                // at index 2. Each profile is deleted from the database before its row is removed.
                for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                    if (((ProfileAdapter) adapter).getItem(i).isEnabled()) {
                        ProfileDbHelper.getInstance(activity).deleteProfile(((ProfileAdapter) adapter).getItem(i).getId());
                        ((ProfileAdapter) adapter).removeItem(i);

                    }

                }
                if (actionMode != null) {
                    ((ContextBarHelper) actionMode).finish();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onItemPressed(View view, int position) {
        // A checked radio button activates that profile like a row tap, but without the
        // usage-access check, the toast or the adapter's selected-row update. An ImageButton opens
        // the row's popup menu instead.
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            if (radioButton.isChecked()) {
                Profile data = ((ProfileAdapter) adapter).filteredItems.get(position);
                SettingsStore.getInstance(activity).setProfileId(data.getId());
                SettingsStore.getInstance(activity).setProfilePackages(data.getPackageNames());
                activity.sendBroadcast(new Intent("profile_changed"));
            }
        } else if (view instanceof ImageButton) {
            showProfileMenu(view, position);
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        if (recyclerView.getAdapter() != null && adapter != null) {
            if (actionMode != null) {
                // Positions 0 and 1 are protected profiles. In selection mode they cannot be
                // toggled, and a toast naming them is shown instead.
                if (position >= 2) {

                    Profile data = ((ProfileAdapter) adapter).filteredItems.get(position);
                    // Toggles the selection mark. When the count falls to zero the bar is
                    // finished; otherwise the title shows the count through the no_of_selected
                    // string.
                    data.setEnabled(!data.isEnabled());
                    adapter.notifyItemChanged(position);
                    if (actionMode != null) {
                        int noOfSelected = ((ProfileAdapter) adapter).countSelectedProfiles();
                        if (noOfSelected > 0) {
                        } else {
                            ((ContextBarHelper) actionMode).finish();
                        }

                        // actionMode is read again so the title is set only while a bar is still
                        // held.
                        if (actionMode != null) {
                            String title = activity.getResources().getString(R.string.no_of_selected, noOfSelected);
                            ((ContextBarHelper) actionMode).setTitle(title);
                        }
                    }
                } else {

                    AppUtils.showToast(activity, activity.getString(R.string.cannot_delete_profile, ((ProfileAdapter) adapter).filteredItems.get(position).getName()), Toast.LENGTH_LONG);
                }
            } else {


                // Activation outside selection mode needs usage access. Without it, Navigator's
                // dialog is shown and nothing is saved.
                if (Navigator.hasUsageAccess(activity)) {

                    Profile data = ((ProfileAdapter) adapter).filteredItems.get(position);
                    AppUtils.showToast(activity, activity.getString(R.string.profile_changed_successfully, ((ProfileAdapter) adapter).filteredItems.get(position).getName()), Toast.LENGTH_LONG);
                    SettingsStore.getInstance(activity).setProfileId(data.getId());
                    SettingsStore.getInstance(activity).setProfilePackages(data.getPackageNames());

                    // Announces the switch to any receiver registered for profile_changed, after
                    // the id and packages above are stored.
                    activity.sendBroadcast(new Intent("profile_changed"));

                    ((ProfileAdapter) adapter).setSelectedProfile(data.getId());
                    // A full refresh is used because both the previously selected row and the new
                    // one change.
                    adapter.notifyDataSetChanged();
                } else {

                    Navigator.showUsageAccessDialog(activity);
                }
            }

        }
    }

    @Override
    public boolean onItemLongClick(View view, final int position) {
        if (adapter == null) return false;
        // Long press selects only profiles at position 2 or later. Earlier rows show the
        // cannot-delete toast and return false, so the press is not consumed.
        if (position >= 2) {
            ((ProfileAdapter) adapter).filteredItems.get(position).setEnabled(true);

            // Handler() binds to the current thread's looper, so the row redraw runs after this
            // callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemChanged(position);
                }
            });
            boolean selected = ((ProfileAdapter) adapter).countSelectedProfiles() > 0;
            // The bar is created only on the first selection, with the profile menu and the
            // theme's primary color. If no profile is selected, an existing bar is finished
            // instead.
            if (selected && actionMode == null) {
                ContextBarHelper actionMode = new ContextBarHelper();
                actionMode.create(activity, R.id.cab_stub);
                actionMode.setMenuRes(R.menu.profile_menu_options);
                actionMode.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
                actionMode.setListener(activity, this);
                this.actionMode = actionMode;
            } else if (!selected && this.actionMode != null) {
                ((ContextBarHelper) this.actionMode).finish();
            }
            if (this.actionMode != null) {
                // The title here is built directly as "N selected" rather than through the
                // no_of_selected string used in onItemClick.
                String title = String.valueOf(((ProfileAdapter) adapter).countSelectedProfiles()) + " selected";
                ((ContextBarHelper) this.actionMode).setTitle(title);
            }

        } else {
            AppUtils.showToast(activity, activity.getString(R.string.cannot_delete_profile, ((ProfileAdapter) adapter).filteredItems.get(position).getName()), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Menu item ids reuse the string resource ids, and the switch below matches on them. Position
     * 0 gets only shortcut, position 1 adds edit, and position 2 or later adds delete too, so the
     * protected rows can never be deleted from here.
     */
    private void showProfileMenu(View view, int position) {
        boolean  result = false;
        PopupMenu popupMenu = new PopupMenu(activity, view);
        if (position > 0) {
            popupMenu.getMenu().add(0, R.string.edit, 1, R.string.edit);
        }
        if (position > 1) {
            popupMenu.getMenu().add(0, R.string.delete, 1, R.string.delete);
        }
        popupMenu.getMenu().add(0, R.string.shortcut, 1, R.string.shortcut);
        // Nothing is shown for a finishing activity. A window token or state error while showing
        // is only logged, and the listener is still attached after it.
        if (!activity.isFinishing()) {
            try {
                popupMenu.show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }
            result = true;
        }
        // result is false only when the activity was finishing, and then no click listener is
        // attached.
        if (!result)
            return;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (adapter == null) return false;
                switch (item.getItemId()) {
                    case R.string.delete:

                        // position is the one captured when the menu opened. The database delete
                        // runs before the row is removed.
                        ProfileDbHelper.getInstance(activity).deleteProfile(((ProfileAdapter) adapter).getItem(position).getId());
                        ((ProfileAdapter) adapter).removeItem(position);
                        return true;
                    case R.string.edit:
                        // Edit opens ToolbarFabActivity screen 7 with this profile's id; the fab
                        // in onClick opens the same screen with id 0 and create_type 2.
                        activity.startActivity(ToolbarFabActivity.createIntent(activity, 7).putExtra("id", ((ProfileAdapter) adapter).getItem(position).getId()));
                        return true;
                    case R.string.shortcut:

                        // The shortcut item is consumed without further action.
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                activity.startActivity(ToolbarFabActivity.createIntent(activity, 7).putExtra("id", 0).putExtra("create_type", 2));
                break;
        }
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Once the base view is ready, the fab is made visible and routed to onClick.
        setFabVisibility(View.VISIBLE);
        getFab().setOnClickListener(this);
    }

    /**
     * An inner class, so onReceive can hand the enclosing fragment to handleProfileAdded.
     */
    private class ProfileAddedReceiver extends BroadcastReceiver {
        static final String PROFILE_ADDED = "profile_added";

        @Override
        public void onReceive(Context context, Intent intent) {
            handleProfileAdded(ProfileListFragment.this, intent.getAction());
        }
    }
}
