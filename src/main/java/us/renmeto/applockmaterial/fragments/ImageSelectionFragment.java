/*
 * Lists the files of one folder in a three-column grid of checkable items and moves the checked
 * ones into or out of the vault. The arguments carry the folder path, the media kind (0 images,
 * else videos) and the source (3 gallery, anything else treated as vault). FolderImagesLoader
 * fills the list, taps toggle an item's checked flag, and the select button checks or clears every
 * item. The lock button confirms through a dialog, then restarts a loader under HideCallbacks or
 * UnhideCallbacks, which hands ImageMoveLoader or ImageRestoreLoader the whole filtered list and
 * this fragment as its callback. When that loader ends, the callbacks report counts in a toast and
 * broadcast "refresh_folders".
 */
package us.renmeto.applockmaterial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.lock.ui.AppUtils;
import app.adapter.RecyclerFilterAdapter;
import app.ui.base.LoaderListFragment;
import app.ui.recycler.listener.OnItemInteractionListener;
import app.settings.StorageUtils;
import app.settings.ThemeManager;
import us.renmeto.applockmaterial.adapters.CheckableImageAdapter;
import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.loader.FolderImagesLoader;
import us.renmeto.applockmaterial.loader.ImageMoveLoader;
import us.renmeto.applockmaterial.loader.ImageRestoreLoader;
import us.renmeto.applockmaterial.models.Dimensions;
import us.renmeto.applockmaterial.models.Image;

public class ImageSelectionFragment extends LoaderListFragment implements OnItemInteractionListener,
        View.OnClickListener, ImageStore.ImageOperationCallback {

    /**
     * 0 for images, any other value for videos; passed to both move loaders and used in the empty
     * message.
     */
    private int type;
    /**
     * Folder being listed; its last name segment becomes the action bar title.
     */
    private String path;
    private int sourceType;
    /**
     * Its tag, "select_all" or "select_none", records what the next press does; onViewReady sets
     * it before any click can arrive.
     */
    private AppCompatImageButton selectAllButton;
    /**
     * Shows an open lock in vault mode and a closed lock in gallery mode, set in onViewReady.
     */
    private AppCompatImageButton lockButton;

    /**
     * restartLoader drops any earlier loader with id 3, so each confirmed press starts a new move;
     * ids 3 and 4 keep move and restore apart in the activity's LoaderManager.
     */
    private void moveToVault() {
        LoaderManager.getInstance(activity).restartLoader(3, null, new HideCallbacks());
    }

    /**
     * Only the positive button starts the move; cancel just closes the dialog.
     */
    private void confirmMoveToVault() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.move_to_vault);
        builder.content(R.string.move_to_vault_confirm);
        builder.positiveText(R.string.ok);
        builder = builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                moveToVault();
            }
        });
        builder.show();
    }

    /**
     * The keys must match those read in readArguments and onActivityAttached.
     */
    public static ImageSelectionFragment newInstanceForPath(String path, int type, int sourceType) {
        ImageSelectionFragment fragment = new ImageSelectionFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("type", type);
        args.putInt("source_type", sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same dialog shape as confirmMoveToVault, but the positive button starts the restore instead.
     */
    private void confirmMoveFromVault() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.move_from_vault);
        builder.content(R.string.move_from_vault_confirm);
        builder.positiveText(R.string.ok);
        builder = builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                moveFromVault();
            }
        });
        builder.show();
    }

    private void moveFromVault() {
        LoaderManager.getInstance(activity).restartLoader(4, null, new UnhideCallbacks());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The layout holds the select and lock buttons that onViewReady looks up by id.
        return inflater.inflate(R.layout.fragment_recyclerview_buttons, container, false);
    }

    /**
     * Clears the adapter's selection by selecting position -1, posted through runOnUiThread so the
     * adapter is only changed on the UI thread whatever thread calls this.
     */
    public void refreshAllItems(Image image, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CheckableImageAdapter) adapter).selectPosition(-1);
            }
        });

    }

    @Override protected void onActivityAttached(AppCompatActivity activity) {
        super.onActivityAttached(activity);
        // A null path leaves the title unchanged; otherwise the title is the last name in the
        // path, so "/sdcard/DCIM/Camera" shows "Camera".
        path = getArguments().getString("path");
        if (path != null)
            this.activity.getSupportActionBar().setTitle(new File(path).getName());
        // Same rule as the album grid: image loading pauses while scrolling and resumes when the
        // grid is idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter == null)
                    return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    ((CheckableImageAdapter) adapter).resumeLoading();
                else
                    ((CheckableImageAdapter) adapter).pauseLoading();
            }
        });
    }

    /**
     * Clears the checked state at one position, on the UI thread.
     */
    public void updateItemAt(Image image, final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                ((CheckableImageAdapter) adapter).clearSelectionAt(position);
            }
        });
    }

    @Override
    public RecyclerFilterAdapter createAdapter() {
        return new CheckableImageAdapter(activity, this);
    }

    /**
     * Marks one position as selected in the adapter, on the UI thread.
     */
    public void refreshItem(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CheckableImageAdapter) adapter).selectPosition(position);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(activity, 3);
    }
    @Override
    protected void readArguments(Bundle args) {
        path = args.getString("path");
        type = args.getInt("type");
        sourceType = args.getInt("source_type");
    }

    @Override
    protected int getLoaderId() {
        return 0;
    }

    @Override
    protected void bindData(Loader loader, List list) {

    }

    @Override
    protected void clearData(Loader loader) {

    }

    @Override
    protected Loader<List<Image>> createLoader(int id, Bundle args) {
        // Lists files of the given kind inside path for the chosen source.
        return new FolderImagesLoader(activity, type, path, sourceType);
    }

    @Override
    protected String getEmptyMessage(AppCompatActivity activity) {
        return sourceType == 3
                ? activity.getString(R.string.no_file_found_in_folder, type == 0 ? "Images" : "Videos", path)
                : activity.getString(R.string.no_file_found_in_folder, type == 0 ? "Images" : "Videos", path);
    }

    @Override
    public void onItemPressed(View view, int position) {

    }

    /**
     * Toggles the tapped item's checked flag in the filtered list and redraws only that cell.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null)
            return;
        Image image = ((CheckableImageAdapter) adapter).filteredItems.get(position);
        image.setChecked(!image.isChecked());
        adapter.notifyItemChanged(position);
    }

    /**
     * A long press does the same toggle as a tap and returns true, so the press counts as
     * consumed.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        if (adapter == null)
            return false;
        Image image = ((CheckableImageAdapter) adapter).filteredItems.get(position);
        image.setChecked(!image.isChecked());
        adapter.notifyItemChanged(position);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK)
            return;

        StorageUtils.handleSdCardUriResult(activity, requestCode, intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_select:
                if (adapter == null)
                    break;
                // The tag says which way this press goes: "select_all" checks every filtered item,
                // then the tag and icon flip so the next press clears them all.
                if (selectAllButton.getTag().equals("select_all")) {
                    for (Image image : ((CheckableImageAdapter) adapter).filteredItems) {
                        image.setChecked(true);
                    }
                    adapter.notifyDataSetChanged();
                    selectAllButton.setTag("select_none");
                    selectAllButton.setImageResource(R.drawable.ic_unselect_all_white_24dp);
                } else {
                    for (Image image : ((CheckableImageAdapter) adapter).filteredItems) {
                        image.setChecked(false);
                    }
                    adapter.notifyDataSetChanged();
                    selectAllButton.setTag("select_all");
                    selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
                }
                break;

            case R.id.img_btn_lock:
            if (adapter == null) return;
            // Scans the filtered list up to the first checked item; a null list counts as nothing
            // selected.
            boolean selected = false;
            if (((CheckableImageAdapter) adapter).filteredItems != null) {
                for (Iterator it = ((CheckableImageAdapter) adapter).filteredItems.iterator(); it.hasNext(); ) {
                    if (((Image) it.next()).isChecked()) {selected = true; break;}
                }
            }
            // With nothing checked, a toast is shown and no dialog opens.
            if (!selected) {
                AppUtils.showToastResource(activity, R.string.no_app_selected);
                break;
            }
            // items from the gallery go into the vault, everything else comes out of it
            if(sourceType == 3)
                confirmMoveToVault();
            else
                confirmMoveFromVault();
            break;

        }
    }


    /**
     * Wires both buttons to onClick, tints them with the theme's accent colour and picks the lock
     * icon by source. It also resets the select button to the "select_all" state that onClick
     * depends on.
     */
    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        selectAllButton = view.findViewById(R.id.img_btn_select);
        selectAllButton.setOnClickListener(this);
        lockButton = view.findViewById(R.id.img_btn_lock);
        lockButton.setOnClickListener(this);


        lockButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
        selectAllButton.setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
        switch (sourceType) {
            case 2:
                lockButton.setImageResource(R.drawable.ic_lock_open_white_24dp);
                break;
            case 3:
                lockButton.setImageResource(R.drawable.ic_lock_white_24dp);
                break;
        }
        selectAllButton.setTag("select_all");
        selectAllButton.setImageResource(R.drawable.ic_select_all_white_24dp);
    }

    @Override
    protected void onViewDestroyed() {

    }


    /**
     * Runs the move into the vault: the progress dialog opened when the loader is created is
     * closed when the loader finishes.
     */
    private class HideCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Set in onCreateLoader and null-checked before it is dismissed.
         */
        MaterialDialog progressDialog;

        @Override
        public Loader<Dimensions> onCreateLoader(int id, Bundle args) {
            progressDialog = AppUtils.showProgressDialog(activity, R.string.hiding);
            // Hands over the whole filtered list, checked and unchecked, with this fragment as the
            // ImageStore callback.
            return new ImageMoveLoader(activity, type, ((CheckableImageAdapter) adapter).filteredItems, ImageSelectionFragment.this);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The result is a Dimensions used as a pair of counts: width is files moved and height
            // is files that failed; a null result counts as zero for each.
            Dimensions dimensions = (Dimensions) data;
            int successItems = dimensions != null ? dimensions.getWidth() : 0;
            int failedItems = dimensions != null ? dimensions.getHeight() : 0;
            int selectedItems = successItems + failedItems;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (adapter != null)
                ((CheckableImageAdapter) adapter).selectPosition(-1);
            // Negative failure counts are checked first as error codes: -2 asks for SD card write
            // access and -1 reports a folder that could not be created. Example: width 5 and
            // height 2 give selected 7, and neither count equals 7, so the toast reads "2 Files
            // out of 7" and the list loader restarts.
            if (failedItems == -2)
                StorageUtils.showWriteAccessDialog(activity, "Sdcard");
            else if (failedItems == -1)
                AppUtils.showToast(activity, " Failed To create Directory", Toast.LENGTH_LONG);
            else if (successItems == selectedItems)
                AppUtils.showToast(activity, successItems + " Files Moved to Vault Successfully", Toast.LENGTH_LONG);
            else if (failedItems == selectedItems)
                AppUtils.showToast(activity, failedItems + " Files Moved to Vault Failed, Insufficient Storage Space, Please clean up your Phone Storage", Toast.LENGTH_LONG);
            else if (selectedItems > 0) {
                AppUtils.showToast(activity, failedItems + " Files out of " + selectedItems + " Moved to Vault Failed, Insufficient Storage Space, Please clean up your Phone Storage", Toast.LENGTH_LONG);
                ImageSelectionFragment.this.restartLoader();
            } else {
                AppUtils.showToast(activity, "No Files selected to move", Toast.LENGTH_LONG);
            }
            // Sent after every outcome, so a registered ImageGridFragment reloads its album cards.
            activity.sendBroadcast(new Intent("refresh_folders"));
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Shows the user how many files were moved out of the vault and how many failed.
     */
    private class UnhideCallbacks implements LoaderManager.LoaderCallbacks {

        /**
         * Opened in onCreateLoader and closed in onLoadFinished.
         */
        MaterialDialog progressDialog;

        @Override
        public Loader<Dimensions> onCreateLoader(int id, Bundle args) {
            progressDialog = AppUtils.showProgressDialog(activity, R.string.unhiding);
            // As with the move, the restore loader gets the full filtered list and this fragment
            // as its callback.
            return new ImageRestoreLoader(activity, type, ((CheckableImageAdapter) adapter).filteredItems, ImageSelectionFragment.this);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Uses the same count pair and decision order as HideCallbacks, with "Out of Vault"
            // wording; for width 3 and height 0, selected is 3 and the success toast names 3
            // files.
            Dimensions dimensions = (Dimensions) data;
            int successItems = dimensions != null ? dimensions.getWidth() : 0;
            int failedItems = dimensions != null ? dimensions.getHeight() : 0;
            int selectedItems = successItems + failedItems;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (adapter != null)
                ((CheckableImageAdapter) adapter).selectPosition(-1);
            if (failedItems == -2)
                StorageUtils.showWriteAccessDialog(activity, "Sdcard");
            else if (failedItems == -1)
                AppUtils.showToast(activity, " Failed To create Directory", Toast.LENGTH_LONG);
            else if (successItems == selectedItems)
                AppUtils.showToast(activity, successItems + " Files Moved Out of Vault Successfully", Toast.LENGTH_LONG);
            else if (failedItems == selectedItems) {
                AppUtils.showToast(activity, failedItems + " Files Moved Out of Vault Failed, Insufficient Storage Space, Please clean up your Phone Storage", Toast.LENGTH_LONG);
            }else if (selectedItems > 0) {
                AppUtils.showToast(activity, failedItems + " Files out of " + selectedItems + " Moved Out of Vault Failed, Insufficient Storage Space, Please clean up your Phone Storage", Toast.LENGTH_LONG);
                ImageSelectionFragment.this.restartLoader();
            } else
                AppUtils.showToast(activity, "No Files selected to move", Toast.LENGTH_LONG);
            // Triggers the album grid refresh, as in HideCallbacks.
            activity.sendBroadcast(new Intent("refresh_folders"));
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

    }
}
