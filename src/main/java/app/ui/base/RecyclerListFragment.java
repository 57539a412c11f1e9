/*
 * Base list screen built on ActivityAwareFragment. It inflates a shared layout holding a
 * RecyclerView, a progress view, an optional floating action button and a drag scroll bar, and
 * looks these up in onViewReady. Once the activity is attached, it gives the list a layout manager
 * and binds the scroll bar to it. Colours come from ThemeManager's accent colour. Subclasses
 * create the adapter through createAdapter, and it stays null until they do.
 */
package app.ui.base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tools.applock.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import app.adapter.RecyclerFilterAdapter;
import app.ui.common.callbacks.Refreshable;
import app.settings.ThemeManager;

public abstract class RecyclerListFragment<T extends RecyclerFilterAdapter<?, ?>> extends ActivityAwareFragment
        implements Refreshable {

    protected RecyclerView recyclerView;
    protected DragScrollBar scrollBar;
    /**
     * Null until a subclass assigns the result of createAdapter; refreshItems checks for this.
     */
    protected T adapter;
    private View progressView;
    private FloatingActionButton fab;

    public abstract T createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();
    /**
     * Receives getArguments() before any view lookup, so args may be null when the fragment has no
     * arguments.
     */
    protected void readArguments(Bundle args) { }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_abstract, container, false);
    }

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {
        // recyclerView is found in onViewReady, which runs before this hook when it fires from
        // onViewCreated. The check keeps a layout manager that is already set.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(createLayoutManager());
        }

        updateScrollBar();

        // Binds the scroll bar after its colours are set; the bar must exist in the layout, since
        // scrollBar is used here without a null check.
        scrollBar.setRecyclerView(recyclerView);
        scrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.AlphabetIndicator(activity), true);
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    protected void setFabVisibility(int visibility) {
        // fab is looked up without a required id, so this needs a layout that contains the button.
        fab.setVisibility(visibility);
    }

    protected void showProgress(boolean show) {
        // The progress view and the list are shown one at a time; showing one hides the other.
        if (show) {
            progressView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws every row; does nothing before the adapter exists.
     */
    @Override
    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void updateScrollBar() {
        if (scrollBar != null) {
            // Both the active and idle handle colours use the accent colour, so the handle looks
            // the same whether or not it is being dragged.
            scrollBar.setHandleColor(ThemeManager.getInstance().getAccentColor());
            scrollBar.setHandleOffColor(ThemeManager.getInstance().getAccentColor());
        }
    }

    @Override
    protected void onViewReady(View view, Bundle saved) {
        readArguments(getArguments());
        recyclerView = view.findViewById(R.id.rv);
        progressView = view.findViewById(R.id.linlaHeaderProgress);
        fab = view.findViewById(R.id.fab);

        int accentColor = ThemeManager.getInstance().getAccentColor();
        // The button is optional in the layout, so theming is skipped when it is absent.
        if (fab != null) {
            fab.setRippleColor(accentColor);
            fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }
        scrollBar = view.findViewById(R.id.dragScrollBar);
    }
}
