/*
 * Base fragment that turns the lifecycle into ordered hooks: createView builds the view,
 * onViewReady finds views in it, and onActivityAttached runs once a host activity exists. The
 * cached activity field guards that hook, so it runs at most once until onDestroy clears the
 * field.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class ActivityAwareFragment extends Fragment {
    protected View rootView;
    protected AppCompatActivity activity;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void onViewReady(View view, Bundle savedInstanceState);
    protected abstract void onViewDestroyed();

    protected abstract void onActivityAttached(AppCompatActivity activity);

    /**
     * Both onViewCreated and onActivityCreated call this. Whichever runs first with a host present
     * fires onActivityAttached, and the later call finds the field set and does nothing.
     */
    private void ensureActivity() {
        if (getActivity() != null && activity == null) {
            activity = (AppCompatActivity) getActivity();
            onActivityAttached(activity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onViewDestroyed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        onViewReady(view, savedInstanceState);
        // Runs after onViewReady, so views found there are set when onActivityAttached fires from
        // here. RecyclerListFragment relies on recyclerView being set at that point.
        ensureActivity();
    }
}
