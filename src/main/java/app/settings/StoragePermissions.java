/*
 * Asks for write access to external storage and reports the outcome through a
 * BaseActivity.ActivityCallback. Each request method first checks the permission: if it is held,
 * it reports the grant at once and returns true; otherwise it shows a grant/cancel dialog and
 * returns false, and the answer arrives later. On grant, the system prompt is raised with request
 * code 2, or, on a retry the system will no longer prompt for, the app settings screen is opened.
 * The request methods differ on cancel and in the dialog: the first also finishes the activity,
 * the second takes a title and stores the callback on a BaseActivity, and the third only notifies.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import app.lock.ui.AppUtils;
import us.syvitro.activities.BaseActivity;

public class StoragePermissions {
    /**
     * Before Marshmallow, storage access is granted at install time, so the check short-circuits
     * to true; from Marshmallow on, it asks for the runtime permission state.
     */
    public boolean hasStoragePermission(Activity activity) {
        return !StorageUtils.isAtLeastMarshmallow() ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Returns true only when the permission is already held; false means a dialog may be showing
     * and any grant is reported later, not by this return value. A null callback is allowed
     * throughout.
     */
    public boolean requestStoragePermission(final AppCompatActivity activity, final boolean retry, final BaseActivity.ActivityCallback callback) {
        if (hasStoragePermission(activity)) {
            if (callback != null) { callback.onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE); }
            return true;
        } else {
            // No dialog is shown for a finishing or destroyed activity, and nothing is reported to
            // the callback in that case. isDestroyed exists only from Jelly Bean MR1, so the
            // version test must come first to keep older devices from calling it.
            if (!activity.isFinishing() && (!StorageUtils.isAtLeastJellyBeanMr1() || !activity.isDestroyed())) {
                DialogUtils.showThemedDialog(activity, R.string.permission_needed,
                        activity.getString(R.string.permission_storage_msg), R.string.grant,
                        R.string.cancel, new DialogUtils.ButtonCallback() {
                            @Override
                            public void onButton(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                switch (which) {
                                    case POSITIVE:
                                        // A first attempt (retry false) always raises the system
                                        // prompt. On a retry, the prompt is raised only while the
                                        // system still offers a rationale; when it does not, the
                                        // request would be answered without asking the user.
                                        if (!retry || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // The user's answer comes back to the activity's
                                            // onRequestPermissionsResult with request code 2, not
                                            // to the callback.
                                            ActivityCompat.requestPermissions(activity, new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    },
                                                    2);
                                        } else {
                                            // the system will not ask again, so send the user to the app settings
                                            AppUtils.showToastResource(activity, R.string.grant_permission_msg);
                                            AppUtils.openAppSettings(activity, activity.getPackageName());
                                            if (callback != null) {
                                                // onPreferenceChanged, not onPermissionGranted,
                                                // tells the caller that access is still missing
                                                // while the user is sent to settings.
                                                callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        }
                                        break;
                                    case NEUTRAL:
                                        break;
                                    case NEGATIVE:
                                        if (callback != null) {
                                            callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                        // Cancel notifies the caller and then closes the activity,
                                        // so the caller should not keep working with it
                                        // afterwards.
                                        activity.finish();
                                        break;
                                }
                            }
                        }
                );
            }
        }
        // Also reached when no dialog could be shown, so false alone does not mean the user was
        // asked.
        return false;
    }

    /**
     * Same flow as requestStoragePermission, but with a caller-supplied dialog title, and cancel
     * leaves the activity open. The callback must be non-null when the permission is already held,
     * since that grant is reported without a null check.
     */
    public boolean requestStoragePermissionWithTitle(final Activity activity, String title, final boolean retry, final BaseActivity.ActivityCallback callback) {
        if (hasStoragePermission(activity)) {
            callback.onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return true;
        } else {
            if (!activity.isFinishing() && (!StorageUtils.isAtLeastJellyBeanMr1() || !activity.isDestroyed())) {
                DialogUtils.showConfirmDialog(activity, title, R.string.permission_needed,
                        activity.getString(R.string.permission_storage_msg), R.string.grant,
                        R.string.cancel, new DialogUtils.ButtonCallback() {
                            @Override
                            public void onButton(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                switch (which) {
                                    case POSITIVE:
                                        if (!retry || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // The answer reaches the activity, which hands it to this callback.
                                            if (activity instanceof BaseActivity) ((BaseActivity) activity).pendingCallback = callback;
                                            // Request code 2 is shared with the other request
                                            // methods, so the activity cannot tell from the code
                                            // alone which of them started the request.
                                            ActivityCompat.requestPermissions(activity, new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    },
                                                    2);
                                        } else {
                                            // the system will not ask again, so send the user to the app settings
                                            AppUtils.showToastResource(activity, R.string.grant_permission_msg);
                                            AppUtils.openAppSettings(activity, activity.getPackageName());
                                            if (callback != null) {
                                                callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        }
                                        break;
                                    case NEUTRAL:
                                        break;
                                    // Here cancel only notifies; the activity stays open.
                                    case NEGATIVE:
                                        if (callback != null) {
                                            callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                        break;
                                }
                            }
                        }
                );
            }
        }
        return false;
    }


    /**
     * Same as requestStoragePermission, except that cancel only notifies the callback and leaves
     * the activity running, and no callback is stored on the activity before prompting.
     */
    public boolean requestStoragePermissionDialog(final AppCompatActivity activity, final boolean retry, final BaseActivity.ActivityCallback callback) {
        if (hasStoragePermission(activity)) {
            if (callback != null) {
                callback.onPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        } else {
            if (!activity.isFinishing() && (!StorageUtils.isAtLeastJellyBeanMr1() || !activity.isDestroyed())) {
                DialogUtils.showThemedDialog(activity, R.string.permission_needed,
                        activity.getString(R.string.permission_storage_msg), R.string.grant,
                        R.string.cancel, new DialogUtils.ButtonCallback() {
                            @Override
                            public void onButton(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                switch (which) {
                                    case POSITIVE:
                                        if (!retry || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            // The answer arrives in the activity with request code
                                            // 2; the callback is not stored for it here.
                                            ActivityCompat.requestPermissions(activity, new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    },
                                                    2);
                                        } else {
                                            // the system will not ask again, so send the user to the app settings
                                            AppUtils.showToastResource(activity, R.string.grant_permission_msg);
                                            AppUtils.openAppSettings(activity, activity.getPackageName());
                                            if (callback != null) {
                                                callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        }
                                        break;
                                    case NEUTRAL:
                                        break;
                                    case NEGATIVE:
                                        if (callback != null) {
                                            callback.onPreferenceChanged(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                        break;
                                }
                            }
                        }
                );
            }
        }
        return false;
    }
}
