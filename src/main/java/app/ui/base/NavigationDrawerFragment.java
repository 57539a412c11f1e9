/*
 * Base for a navigation drawer shown as a ListView. The list layout is dark or light according to
 * the theme flag, and the subclass's titles and icons fill a DrawerListAdapter once the view
 * exists. Taps are reported to the host activity through NavigationDrawerCallbacks. The selected
 * position lives in currentPosition, survives recreation through the saved bundle, and is
 * re-checked on each view build. The DrawerLayout comes from the subclass in onViewCreated; it
 * opens from the home button and closes after a selection.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tools.applock.R;

import app.adapter.DrawerListAdapter;
import app.settings.ThemeManager;

public abstract class NavigationDrawerFragment extends Fragment implements DrawerLayout.DrawerListener {

    public DrawerListAdapter adapter;
    /**
     * Index into the drawer items; a fresh instance with no saved state uses 0, the first entry.
     */
    private int currentPosition = 0;
    private ListView listView;
    private Activity attachedActivity;
    private DrawerLayout drawerLayout;
    /**
     * The host activity, cast in onAttach and cleared in onDetach, so selections after detaching
     * notify nobody.
     */
    private NavigationDrawerCallbacks callbacks;

    protected abstract boolean isTintEnabled();
    protected abstract String[] getItemTitles();
    protected abstract int[] getItemIcons();

    protected abstract int getItemLayoutId();
    protected abstract DrawerLayout getDrawerLayout();

    protected abstract void configureListView(ListView view);
    public abstract void onItemSelected(int position);

    /**
     * Records the position, checks it in the list and notifies the host. The null checks allow
     * calls before the view exists or after onDetach. The fragment must be the app's drawer fragment,
     * or the cast below throws ClassCastException.
     */
    static void selectItem(NavigationDrawerFragment fragment, int position) {
        fragment.currentPosition = position;
        ListView list = fragment.listView;
        if (list != null) {
            list.setItemChecked(position, true);
        }
        DrawerLayout drawer = fragment.drawerLayout;
        if (drawer != null) {
            // The drawer starts closing before the host is notified of the selection.
            drawer.closeDrawer(GravityCompat.START);
        }
        NavigationDrawerCallbacks listener = fragment.callbacks;
        if (listener != null) {
            listener.onNavigationDrawerItemSelected(position);
        }
        DrawerListAdapter drawerAdapter = ((us.renmeto.applockmaterial.fragments.NavigationDrawerFragment) fragment).adapter;
        if (drawerAdapter != null) {
            // Sets the adapter's selected position to -1, the same value onViewCreated sets. The
            // list's checked item still holds the new position.
            drawerAdapter.setSelectedPosition(-1);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public boolean isDrawerOpen() {
        // False while no DrawerLayout is set, that is, before onViewCreated.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (attachedActivity == null) {
            attachedActivity = getActivity();
            isTintEnabled();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails at attach time if the host does not implement the callback interface, with a
            // message naming the interface.
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState; without a bundle the field keeps its
            // initial 0.
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme flag picks one of two layouts. Either layout's root must be a ListView for the
        // cast to succeed.
        if (ThemeManager.getInstance().themeChanged) {
            listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_dark, container, false);
        } else {
            listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer_light, container, false);
        }
        if (getActivity() != null) {
            attachedActivity = getActivity();
            isTintEnabled();
        }

        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks go through the static selectItem, the same path used for selection
                    // made in code.
                    selectItem(NavigationDrawerFragment.this, position);
                }
            }
        );
        // The adapter starts empty; the items are set in onViewCreated
        FragmentActivity activity = getActivity();
        String[] titles = new String[0];
        int[] icons = new int[0];
        isTintEnabled();
        adapter = new DrawerListAdapter(activity, titles, icons, false);
        // Runs before setAdapter, so subclasses can adjust the list before it receives its
        // adapter.
        configureListView(listView);
        listView.setAdapter(adapter);
        // Reapplies the remembered or restored position when the view is rebuilt; a new instance
        // starts at 0.
        listView.setItemChecked(currentPosition, true);
        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here: it opens the drawer. This uses drawerLayout,
        // which is set in onViewCreated. Any other item falls through to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        drawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so onCreate can restore the selection after the activity is recreated.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // getDrawerLayout must return a non-null layout. The shadow and listener are applied to it
        // at once, and onDestroyView removes the listener from it.
        drawerLayout = getDrawerLayout();
        adapter.setData(getItemTitles(), getItemIcons());
        getItemLayoutId();
        adapter.setSelectedPosition(-1);
        // Redraws the list after the titles and icons replaced the empty arrays it was built with.
        adapter.notifyDataSetChanged();

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        Activity activity = attachedActivity;
        // The cast needs an AppCompatActivity host; with no cached activity, the action bar setup
        // is skipped.
        ActionBar actionBar = activity == null ? null : ((AppCompatActivity) activity).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Shows the menu icon in place of the up arrow. Tapping it reaches
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // Paired with the removal in onDestroyView, so each view lifetime registers this listener
        // once.
        drawerLayout.addDrawerListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        drawerLayout.removeDrawerListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (!isAdded()) {
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (!isAdded()) {
        }
    }

    /**
     * Implemented by the host activity; receives the index of each drawer item selected.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
