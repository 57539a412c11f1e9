/*
 * Shows available themes in a three-column grid and stores the chosen one. initRecycler sets the
 * activity reference, ThemeResources, the options menu, the grid layout and loader 30.
 * ThemeListLoader results from that loader arrive in onLoadFinished, which creates or refreshes
 * the ThemeDrawableAdapter. A grid tap saves the theme name and index through onItemClick; the
 * menu item opens a market search, and a plain click opens the store page for the pro package. The
 * loader is destroyed together with the view.
 */
package us.renmeto.applockmaterial.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import com.tools.applock.R;

import java.util.List;

import app.lock.ui.AppUtils;
import app.ui.base.BaseRecyclerFragment;
import app.marker.Marker;
import app.settings.AppPreferences;
import app.settings.ThemeManager;
import us.renmeto.applockmaterial.adapters.SpacingItemDecoration;
import us.renmeto.applockmaterial.adapters.ThemeDrawableAdapter;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.core.ThemeResources;
import us.renmeto.applockmaterial.loader.ThemeListLoader;
import us.renmeto.applockmaterial.models.NameWrapper;

public class ThemeFragment extends BaseRecyclerFragment implements Marker, LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Created on the first non-empty load and reused after that, so later loads only swap
     * filteredItems.
     */
    private ThemeDrawableAdapter adapter;

    /**
     * Built in initRecycler; onOptionsItemSelected uses it, so initRecycler has to run first.
     */
    private ThemeResources themeResources;

    /**
     * index refers to filteredItems. The name is saved first, then the adapter marks the chosen
     * cell; the index is saved as the grid's view mode, which marks it again when the grid reopens.
     */
    public void onItemClick(final View view, final int index) {
        final NameWrapper nameWrapper = (NameWrapper) adapter.filteredItems.get(index);
        SettingsStore.getInstance(activity).setThemeName(nameWrapper.getName());
        AppPreferences.getInstance(activity).putInt("view_mode", index);
        adapter.setViewMode(index);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initRecycler runs here only if activity is still unset, meaning onCreateView did not
        // already call it; this avoids a second loader setup and a second spacing decoration.
        if (activity == null) {
            initRecycler();
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.openPlayStore(getActivity(), getActivity().getString(R.string.pro_package_name));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.theme_options, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme_drawable, container, false);
        // The background is black when themeChanged is true and white otherwise.
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), ThemeManager.getInstance().themeChanged ? R.color.black : R.color.white));

        recyclerView = rootView.findViewById(R.id.songslist);
        if (getActivity() != null) {
            initRecycler();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Id 30 matches the initLoader call in initRecycler.
        LoaderManager.getInstance(this).destroyLoader(30);
        Log.e("destroy", "called");
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Other items go to the superclass; select_theme returns true to mark the event handled.
        if (menuItem.getItemId() != R.id.select_theme) {
            return super.onOptionsItemSelected(menuItem);
        }
        themeResources.openMarketSearch(activity);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List themes = (List) data;
        // Null or empty data clears an existing adapter instead of replacing it; an empty list
        // after a full one leaves an empty grid.
        if (themes != null && !themes.isEmpty()) {
            if (adapter == null) {
                adapter = new ThemeDrawableAdapter(activity, themes, this);
            } else {
                adapter.filteredItems = themes;
            }
            // The adapter is attached to the recycler only once; later loads just notify it.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            adapter.clearItems();
        }
    }

    @Override
    public Loader<List<NameWrapper>> onCreateLoader(int id, Bundle args) {
        return new ThemeListLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the items when the loader's data is reset; with no adapter yet there is nothing to
        // clear.
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    protected void initRecycler() {
        // Sets the shared activity field that the other methods use, so this must be the first
        // step.
        activity = (AppCompatActivity) getActivity();
        themeResources = new ThemeResources(activity);
        setHasOptionsMenu(true);
        LoaderManager.getInstance(activity).initLoader(30, null, this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Spacing between cells is the space_10dp dimension converted to pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_10dp)));
    }
}
