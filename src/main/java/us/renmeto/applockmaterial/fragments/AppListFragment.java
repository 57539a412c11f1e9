/*
 * Lets the user choose which installed apps belong to a lock profile, either editing an existing
 * profile or creating a new one, and shows external storage use above the list. setupViews binds
 * the views, registers a theme-color receiver and starts a loader. onLoadFinished then builds or
 * refills the AppListAdapter, sets the toolbar title and sorts the items by a saved preference.
 * The selection buttons lock or unlock items through the adapter. Saving writes the marked items
 * as one string to the profile_name table, broadcasts profile_added and finishes the activity. The
 * activity field is assigned only in setupViews, and most other methods read it.
 */
package us.renmeto.applockmaterial.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import java.util.ArrayList;
import java.util.Comparator;

import app.settings.DialogUtils;
import app.settings.ThemeManager;
import app.settings.ThemePreferences;
import us.renmeto.applockmaterial.adapters.AppListAdapter;
import us.renmeto.applockmaterial.core.ProfileDbHelper;
import us.renmeto.applockmaterial.listener.ItemListener;
import us.renmeto.applockmaterial.loader.ProfileLoader;
import us.renmeto.applockmaterial.models.AppItem;
import us.renmeto.applockmaterial.models.PackageRef;

public class AppListFragment extends StorageFragment
        implements android.view.View.OnClickListener,
        TextWatcher, SwipeRefreshLayout.OnRefreshListener,
        ItemListener, LoaderManager.LoaderCallbacks {
    private Button checkAllButton;
    private ImageButton checkButton;

    /**
     * Row id of the profile being edited, read from the id argument; it is 0 when there are no
     * arguments or the key is missing.
     */
    private int profileId;
    /**
     * The value 2 means a new profile is being created: the title changes and saving inserts a
     * row. Any other value edits the row for profileId. Defaults to 1.
     */
    private int createType = 1;

    private ListView appList;
    private LinearLayout headerProgress;
    private AppListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private int loaderId = 1;

    /**
     * Set by the onStarted callback; while true, leaving through the home button asks whether to
     * save first.
     */
    private boolean saveRequired = false;

    private View rootView;

    /**
     * Created at construction; setupViews registers it with the activity and onDestroy unregisters
     * it.
     */
    private ThemeReceiver themeReceiver = new ThemeReceiver();

    /**
     * Joins the displayName of every item marked favorite, each followed by a semicolon, so items
     * A and B give "A;B;". With no marked items the result is an empty string.
     */
    private String collectSelectedPackages()  {
        String packages = "";
        for (AppItem app : adapter.getItems()) {
            if (app.favorite) {
                System.out.println("save preference included ..........true");
                packages += app.displayName + ";";
                System.out.println("package name........." + app.displayName);
            }
        }

        return packages;
    }

    /**
     * Puts items whose hidden flag is false before hidden ones and orders each group by name
     * ascending, ignoring case; chosen when sortby1 is 8.
     */
    private final class FlaggedFirstComparator implements Comparator {
        public int compare(Object first, Object second) {
            AppItem firstApp = (AppItem) first;
            AppItem secondApp = (AppItem) second;

            if (firstApp.hidden == secondApp.hidden) {
                return firstApp.name.compareToIgnoreCase(secondApp.name);
            }

            if (firstApp.hidden) return 1;
            return -1;
        }
    }

    /**
     * Puts hidden items first and orders each group by name descending, ignoring case; chosen when
     * sortby1 is 7.
     */
    private final class FlaggedLastComparator implements Comparator {
        public int compare(Object first, Object second) {
            AppItem firstApp = (AppItem) first;
            AppItem secondApp = (AppItem) second;

            if (firstApp.hidden == secondApp.hidden) {
                return secondApp.name.compareToIgnoreCase(firstApp.name);
            }

            if (firstApp.hidden) return -1;
            return 1;
        }
    }

    /**
     * Uses AppItem's own compareTo; this is the order when sortby1 is 1 or any value other than 5,
     * 7 or 8.
     */
    private final class AscendingNameComparator implements Comparator {
        public int compare(Object first, Object second) {
            AppItem firstApp = (AppItem) first;
            AppItem secondApp = (AppItem) second;

            return (firstApp.compareTo(secondApp));
        }
    }

    /**
     * Negates AppItem's compareTo to reverse the default order; chosen when sortby1 is 5.
     */
    private final class DescendingNameComparator implements Comparator {
        public int compare(Object first, Object second) {
            AppItem firstApp = (AppItem) first;
            AppItem secondApp = (AppItem) second;

            return -(firstApp.compareTo(secondApp));
        }
    }

    /**
     * Called from onCreateView when an activity is present, or from onActivityCreated while
     * activity is still null. It must run before any method that reads activity or the bound
     * views.
     */
    private void setupViews() {
        activity = (AppCompatActivity) getActivity();
        Bundle args = getArguments();
        // Without arguments, profileId stays 0 and createType stays 1, which is the edit path.
        if (args != null) {
            args.getString("name", "");
            profileId = args.getInt("id", 0);
            createType = getArguments().getInt("create_type", 1);
        }
        setHasOptionsMenu(true);

        if (themeReceiver == null) {
            themeReceiver = new ThemeReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("theme_color_changed");
        // Listens for theme_color_changed broadcasts so that the check-all text and the storage
        // bar follow a new accent color.
        activity.registerReceiver(themeReceiver, filter);

        // storageProgress, totalText and availText are the fields updateStorageInfo writes, so
        // they must be bound before its first call in onResume.
        storageProgress = rootView.findViewById(R.id.progressBar);
        storageProgress.setMax(100);
        storageProgress.setProgress(0);

        headerProgress = rootView.findViewById(R.id.linlaHeaderProgress);

        appList = rootView.findViewById(R.id.appslist);
        totalText = rootView.findViewById(R.id.tot1);
        availText = rootView.findViewById(R.id.avail1);
        // Alpha 0 makes the divider drawable between rows invisible.
        appList.getDivider().setAlpha(0);
        appList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter's image cache is on only while the list is flinging and off in every
                // other scroll state.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    if(adapter != null)
                        adapter.setImageCacheEnabled(true);
                }
                else
                {
                    if(adapter != null)
                        adapter.setImageCacheEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        checkAllButton = rootView.findViewById(R.id.bkp);
        checkAllButton.setTextColor(ThemePreferences.getInstance(activity).getAccentColor());
        checkAllButton.setText(R.string.check_all);

        checkButton = rootView.findViewById(R.id.check1);
        // Tag values drive the three-state box in onClick: 0 empty, 1 unprotected apps locked, 2
        // all locked.
        checkButton.setTag(0);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.blue_700, R.color.green_700, R.color.deep_orange_700, R.color.red_700);

        swipeRefresh.setRefreshing(true);
        // The header spinner stays visible until onLoadFinished hides it after the first load.
        headerProgress.setVisibility(View.VISIBLE);
        checkAllButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        appList.setFastScrollEnabled(true);

        // The profile is loaded under loaderId, and the result arrives in onLoadFinished.
        LoaderManager.getInstance(this.activity).initLoader(this.loaderId, null, this);
    }

    /**
     * For a new profile (createType 2) the row is written only after the user enters a name.
     * Otherwise the selection replaces lock_package_name on the row whose id is profileId. Both
     * paths broadcast profile_added and finish the activity.
     */
    private void saveProfile() {
        if (this.createType == 2) {
            DialogUtils.showInputDialog(this.activity, R.string.profile_name, "", R.string.ok,
                    R.string.cancel, new DialogUtils.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, String profileName) {
                            String packages = collectSelectedPackages();
                            SQLiteDatabase db = ProfileDbHelper.getInstance(activity)
                                    .getWritableDatabase();
                            ContentValues values = new ContentValues(3);
                            // The insert commits because setTransactionSuccessful is called before
                            // endTransaction.
                            db.beginTransaction();
                            values.put("lock_package_name", packages);
                            values.put("profile_name", profileName);
                            // Every profile created here gets drawable_res 3.
                            values.put("drawable_res", 3);
                            db.insert("profile_name", null, values);
                            db.setTransactionSuccessful();
                            db.endTransaction();

                            activity.sendBroadcast(new Intent("profile_added"));
                            activity.finish();
                        }
                    });
        } else {
            SQLiteOpenHelper dbHelper = ProfileDbHelper.getInstance(activity);
            long id = profileId;
            String packages = collectSelectedPackages();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues(1);
            db.beginTransaction();
            values.put("lock_package_name", packages);
            // The id goes in as a bound argument, so with profileId 7 only the row whose id is 7
            // changes.
            db.update("profile_name", values, "id=?", new String[]{ String.valueOf(id) });
            db.setTransactionSuccessful();
            db.endTransaction();

            activity.sendBroadcast(new Intent("profile_added"));
            activity.finish();
        }
    }
    public void reloadApps() {
        // Shows both spinners again; onLoadFinished clears them once the reload delivers.
        headerProgress.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(true);
        // This uses the same loaderId as setupViews. onLoadFinished handles a repeat result by refilling the
        // existing adapter.
        LoaderManager.getInstance(this.activity).restartLoader(this.loaderId, null, this);
    }

    @Override
    public void onStarted() {
        // Any onStarted callback marks the screen as changed, even if the selection later returns
        // to what it was.
        saveRequired = true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips setup when onCreateView already ran it with an attached activity, so the receiver
        // is not registered a second time.
        if (this.activity == null) {
            setupViews();
        }
    }

    @Override
    @TargetApi(11)
    public void onClick(View v) {
        switch (v.getId()) {
            // The check-all button toggles on its own label. While it reads check_all, a click
            // locks everything and moves the box to state 2; otherwise a click unlocks everything
            // and returns the box to 0.
            case R.id.bkp:
                if (adapter != null) {
                    if (checkAllButton.getText().equals(getString(R.string.check_all))) {
                        checkButton.setTag(2);
                        checkButton.setImageResource(R.drawable.ic_check_box_white_24dp);
                        checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                        adapter.lockAll();
                        checkAllButton.setText(R.string.uncheck_all);
                    } else {
                        checkButton.setTag(0);
                        // The empty-box icon is white for the themeChanged layout and black for
                        // the light one.
                        if (ThemeManager.getInstance().themeChanged) {
                            checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                        } else {
                            checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                        }
                        adapter.unlockAll();
                        checkAllButton.setText(R.string.check_all);
                    }
                }
                break;
            // Each tap moves the box 0 to 1 to 2 and back to 0. State 1 locks unprotected apps,
            // state 2 locks all and relabels check-all, and state 0 unlocks all.
            case R.id.check1:
                if (adapter != null) {
                    // Tags are stored boxed, so equals compares against an Integer 0 or 1 set
                    // earlier with setTag.
                    if (checkButton.getTag().equals(0)) {
                        checkButton.setTag(1);
                        checkButton.setImageResource(R.drawable.ic_indeterminate_check_box_white_24dp);
                        checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                        adapter.lockUnprotectedApps();
                    } else if (checkButton.getTag().equals(1)) {
                        checkButton.setTag(2);
                        checkButton.setImageResource(R.drawable.ic_check_box_white_24dp);
                        checkButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
                        adapter.lockAll();
                        checkAllButton.setText(R.string.uncheck_all);
                    } else {
                        checkButton.setTag(0);
                        if (ThemeManager.getInstance().themeChanged) {
                            checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                        } else {
                            checkButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                        }
                        adapter.unlockAll();
                        checkAllButton.setText(R.string.check_all);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // themeChanged selects the non-light layout, matching the row layout onLoadFinished picks
        // for the adapter.
        if (ThemeManager.getInstance().themeChanged) {
            rootView = inflater.inflate(R.layout.fragment_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_layout_light, container, false);
        }

        // Without an activity, setup waits for onActivityCreated.
        if (getActivity() != null) {
            setupViews();
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        if (themeReceiver != null) {
            // Balances the registration in setupViews and relies on activity having been set
            // there.
            this.activity.unregisterReceiver(themeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.activity.getPreferences(Context.MODE_PRIVATE);
        switch (item.getItemId()) {
            case R.id.save:
                saveProfile();
                return true;
            case android.R.id.home:
                // Home with unsaved changes asks first. Only the first DialogAction constant, the
                // positive button in MaterialDialogs, triggers a save; any other answer does
                // nothing here.
                if (saveRequired) {
                    DialogUtils.showThemedDialog(activity, R.string.save, activity.getString(R.string.save_changes), R.string.yes, R.string.no, new DialogUtils.ButtonCallback() {
                        @Override
                        public void onButton(MaterialDialog dialog, DialogAction action) {
                            if (action.ordinal() == 0) {
                                saveProfile();
                            }
                        }
                    });
                } else {
                    activity.finish();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // Refreshes the storage figures on every resume, after setupViews has bound the views.
        updateStorageInfo();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            // The adapter is filterable so we just pass the value here
            adapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The result is the models ProfileLoader, which holds the profile (possibly null) and the
        // app list; it differs from the loader class imported under the same simple name.
        us.renmeto.applockmaterial.models.ProfileLoader profileData = (us.renmeto.applockmaterial.models.ProfileLoader) data;
        ArrayList<PackageRef> sections = new ArrayList<PackageRef>(3);
        ArrayList<Integer> tags = new ArrayList<Integer>(3);
        int sectionCount = 3;
        PackageRef section = null;
        int tag = 0;
        int i = 0;
        // Builds three fixed sections, Advanced, Switch Lock and General, with tags 0, 4 and 8,
        // which are passed to the adapter together.
        while (i < sectionCount) {
            switch (i) {
                case 0:
                    // Advanced options section
                    section = new PackageRef("Advanced", 0);
                    tag = 0;
                    break;
                case 1:
                    // Switch lock section
                    section = new PackageRef("Switch Lock", 4);
                    tag = 4;
                    break;
                case 2:
                    // General options section
                    section = new PackageRef("General", 8);
                    tag = 8;
                    break;
            }
            sections.add(section);
            tags.add(tag);

            i = i + 1;
        }
        // A new profile gets the add_new_profile title. An existing one shows its stored name, and
        // a null profile leaves the title as it was.
        if (createType == 2) {
            activity.getSupportActionBar().setTitle(
                    R.string.add_new_profile);
        } else if (profileData.getProfile() != null) {
            activity.getSupportActionBar()
                    .setTitle(profileData.getProfile().getName());
        }
        // The adapter is created and attached only on the first result. Later results from
        // reloadApps refill the same instance, so the list keeps one adapter.
        if (adapter == null) {
            adapter = new AppListAdapter(this.activity, this, ThemeManager.getInstance().themeChanged ? R.layout.card_list_item : R.layout.card_list_item_light);
            adapter.setItems(profileData.getApps());
            adapter.setSections(sections, tags);
            appList.setAdapter(adapter);
        } else {
            adapter.setSections(sections, tags);
            adapter.setItems(profileData.getApps());
        }
        AppListAdapter adapter = this.adapter;
        AppCompatActivity context = this.activity;
        Comparator comparator = new AscendingNameComparator();
        // sortby1, default 1, selects the order: 5 gives descending names, 7 hidden-first
        // descending, 8 unhidden-first ascending, and any other value AppItem's natural order.
        switch (context.getPreferences(Context.MODE_PRIVATE).getInt("sortby1", 1)) {
            case 5:
                comparator = new DescendingNameComparator();
                break;
            case 7:
                comparator = new FlaggedLastComparator();
                break;
            case 8:
                comparator = new FlaggedFirstComparator();
                break;
        }
        adapter.sortApps(comparator);
        // Reapplies the accent color in case it changed while loading.
        checkAllButton.setTextColor(ThemeManager.getInstance().getAccentColor());
        updateStorageInfo();
        // Loading is done, so both progress indicators are cleared here, for the first load and
        // for reloads.
        headerProgress.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public Loader<us.renmeto.applockmaterial.models.ProfileLoader> onCreateLoader(int id, Bundle bundle) {
        // The loader receives profileId and createType exactly as setupViews read them from the
        // arguments.
        return new ProfileLoader(activity, profileId, createType);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemAction(View view, int position, long itemId) {
    }

    /**
     * Reacts only to theme_color_changed, matched ignoring case. It recolors the check-all text
     * and redraws the storage bar with the new accent.
     */
    private class ThemeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("theme_color_changed".equalsIgnoreCase(action)) {
                checkAllButton.setTextColor(ThemeManager.getInstance().getAccentColor());
                updateStorageInfo();
            }
        }
    }
}
