/*
 * Connects a LoaderManager loader to a RecyclerListFragment. The loader starts once the host
 * activity is attached, and the progress view shows while it is created. Each finished result
 * either fills the adapter or shows an empty message. The adapter and layout manager are created
 * lazily on the first result, and bindData sees every result, empty or not.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tools.applock.R;

import java.util.List;

import app.adapter.RecyclerFilterAdapter;

public abstract class LoaderListFragment<T extends RecyclerFilterAdapter<?, F>, F>
        extends RecyclerListFragment<T> implements LoaderManager.LoaderCallbacks<List<F>> {

    // Abstract methods for loader
    protected abstract int getLoaderId();
    protected abstract Loader<List<F>> createLoader(int id, Bundle args);
    protected abstract void bindData(Loader<List<F>> loader, List<F> data);
    protected abstract void clearData(Loader<List<F>> loader);
    protected abstract String getEmptyMessage(AppCompatActivity activity);

    @Override
    protected void onActivityAttached(AppCompatActivity attachedActivity) {
        super.onActivityAttached(attachedActivity);
        // initLoader reuses an existing loader with this id, so reattaching delivers that loader's
        // result rather than starting a new load.
        LoaderManager.getInstance(attachedActivity).initLoader(getLoaderId(), null, this);
    }

    protected void restartLoader() {
        // Unlike initLoader, this discards the old loader and starts a new load. It uses the
        // cached activity, so it must be called after onActivityAttached.
        LoaderManager.getInstance(activity).restartLoader(getLoaderId(), null, this);
    }

    @Override
    public void onLoadFinished(Loader<List<F>> loader, List<F> list) {
        showProgress(false);
        if (adapter == null) {
            adapter = createAdapter();
            // The new adapter is attached only if the list has none, so a list that already holds
            // an adapter keeps it.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
        TextView emptyView = rootView.findViewById(R.id.empty);
        if (list != null && !list.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            bindData(loader, list);
            // filteredItems takes the loader's list object itself, after bindData has seen it.
            adapter.filteredItems = list;
            adapter.notifyDataSetChanged();
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(createLayoutManager());
            }
            return;
        }
        // Reached for a null or empty list. bindData is still called below, so subclasses also
        // receive empty results.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (emptyView != null) {
            emptyView.setText(getEmptyMessage(activity));
            emptyView.setVisibility(View.VISIBLE);
        }
        bindData(loader, list);
    }

    @Override
    public Loader<List<F>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        return createLoader(id, args);
    }

    @Override
    public void onLoaderReset(Loader<List<F>> loader) {
        clearData(loader);
    }
}
