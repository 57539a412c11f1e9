/*
 * Shows album cards in a three-column grid, loaded by AlbumLoader for a media kind (type 0 images,
 * otherwise videos) and a source (2 vault, 3 gallery). newInstance stores both values in the
 * arguments, and readArguments copies them into fields that the adapter, loader and empty message
 * read. A receiver registered on attach and unregistered when the view is destroyed restarts the
 * loader whenever a "refresh_folders" broadcast arrives, such as the one ImageSelectionFragment
 * sends after moving files. Tapping a card opens ToolbarFabActivity for that album, and in vault
 * mode the floating button opens ToolbarFabActivity with a screen type chosen by the media kind.
 */
package us.renmeto.applockmaterial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import java.util.List;

import app.adapter.RecyclerFilterAdapter;
import app.ui.base.LoaderListFragment;
import app.ui.recycler.listener.OnItemInteractionListener;
import us.renmeto.applockmaterial.activities.ToolbarFabActivity;
import us.renmeto.applockmaterial.adapters.CardGridAdapter;
import us.renmeto.applockmaterial.loader.AlbumLoader;
import us.renmeto.applockmaterial.models.Image;

public class ImageGridFragment extends LoaderListFragment implements OnItemInteractionListener, View.OnClickListener {

    /**
     * Media kind: 0 means images and any other value videos, as the empty message and the screen
     * numbers below choose.
     */
    private int type;
    /**
     * Where the files come from: 2 for the vault, 3 for the gallery; it picks the empty message
     * and whether the floating button shows.
     */
    private int sourceType;

    /**
     * Kept in a field so the instance registered on attach is the one unregistered in
     * onViewDestroyed.
     */
    private RefreshReceiver receiver;

    /**
     * The keys "type" and "source_type" must match the ones read back in readArguments.
     */
    public static ImageGridFragment newInstance(int type, int sourceType) {
        ImageGridFragment fragment = new ImageGridFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("source_type", sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {
        super.onActivityAttached(activity);
        // Created only once per fragment instance; a later attach registers the same receiver
        // object again.
        if (receiver == null)
            receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("refresh_folders");
        this.activity.registerReceiver(receiver, filter);

        // Pauses the adapter's loading while the grid scrolls and resumes it once scrolling stops;
        // the adapter may not be set yet, hence the null check.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter == null)
                    return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    ((CardGridAdapter) adapter).resumeLoading();
                else
                    ((CardGridAdapter) adapter).pauseLoading();
            }
        });

    }

    /**
     * Unregisters from the same activity that registered the receiver in onActivityAttached.
     */
    @Override protected void onViewDestroyed() {
        if(receiver != null)
            activity.unregisterReceiver(receiver);
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(activity, 3);
    }

    @Override
    public RecyclerFilterAdapter createAdapter() {
        return new CardGridAdapter(activity, this, sourceType);
    }

    @Override
    protected void readArguments(Bundle args) {
        type = args.getInt("type");
        sourceType = args.getInt("source_type");
    }

    @Override
    protected int getLoaderId() {
        // A single list loader is used here, so a fixed id of 0 is enough.
        return 0;
    }

    @Override
    protected Loader<List<Image>> createLoader(int id, Bundle args) {
        return new AlbumLoader(activity, type, sourceType);
    }

    @Override
    protected void bindData(Loader loader, List list) {

    }

    @Override
    protected void clearData(Loader loader) {

    }

    @Override
    protected String getEmptyMessage(AppCompatActivity activity) {
        // Example: sourceType 3 with type 1 gives the gallery message filled with "Videos"; any
        // other source gives the vault message.
        return sourceType == 3
                ? activity.getString(R.string.no_file_found_in_gallery, type == 0 ? "Images" : "Videos")
                : activity.getString(R.string.no_file_found_in_vault, type == 0 ? "Images" : "Videos");
    }

    @Override
    public void onItemPressed(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {
        AppCompatActivity activity = this.activity;
        // Looks the card up in the adapter's filtered list so the position matches what is on
        // screen, and sends its getPackageName value as the "path" extra along with the source
        // type; type 0 asks for screen 10, anything else 11.
        activity.startActivity(ToolbarFabActivity.createIntent(activity, type == 0 ? 10 : 11)
                .putExtra("path", ((CardGridAdapter) adapter).filteredItems.get(position).getPackageName())
                .putExtra("source_type", sourceType));
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Images map to screen type 8 and videos to 9, sent as the "type" extra.
        int screenType = (type == 0) ? 8 : 9;
        activity.startActivity((new Intent(activity, ToolbarFabActivity.class))
                                        .putExtra("type", screenType));

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // source type 2 lists the vault, 3 the gallery
        switch (sourceType) {
            // Vault mode shows the floating button and routes its clicks to onClick; a source
            // other than 2 or 3 leaves the button as it was.
            case 2:
                setFabVisibility(View.VISIBLE);
                getFab().setOnClickListener(this);
                break;
            case 3:
                setFabVisibility(View.GONE);
                break;

        }

    }

    /**
     * Static helper for the receiver: it restarts this fragment's loader only for the refresh
     * action, compared case-insensitively, and ignores every other action.
     */
    static void handleAction(ImageGridFragment imageGridFragment, String action) {
        if(RefreshReceiver.REFRESH_FOLDERS.equalsIgnoreCase(action)) {
            imageGridFragment.restartLoader();
        }
    }


    /**
     * Inner, non-static receiver, so onReceive can reach the enclosing fragment through
     * ImageGridFragment.this.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        private static final String REFRESH_FOLDERS = "refresh_folders";

        public RefreshReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(ImageGridFragment.this, intent.getAction());
        }
    }


}
