/*
 * Storage and platform helpers. Secondary storage roots are derived from the app's per-volume
 * external files directories, and getStorageRoot and getStorageRootForFile choose among them.
 * showWriteAccessDialog asks for write access to a root and hands its buttons to
 * OpenDocumentTreeListener and EmptyListener. handleSdCardUriResult processes an activity result
 * with request code 100, keeps persistent access to the picked tree and stores its uri under the
 * key that AppPreferences.getExternalSdUri reads. The rest are API-level checks, a status bar
 * height lookup and lenient int parsing.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StorageUtils {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRoot(Context context) {
        // The array is never empty, since getExternalStorageRoots adds a fixed fallback path when
        // it finds no secondary volume.
        final String[] storageRoots = getExternalStorageRoots(context);
        for (int i = 0; i < storageRoots.length; i++) {
            if (storageRoots[i] == null) {
                continue;
            }
            final File root = new File(storageRoots[i]);

            // climb to the topmost parent that still reports the same total space
            long size = root.getTotalSpace();

            File last = root;
            do {
                File parent = last.getParentFile();
                if (parent == null) {
                    break;
                }
                // getTotalSpace reports 0 for a path that does not exist or cannot be read, so the
                // climb stops there too; a root and parent that both report the same total let it
                // go one level up.
                long parentSize = parent.getTotalSpace();
                if (parentSize != size) {
                    break;
                }
                last = parent;
            } while (true);

            if (last.getAbsolutePath() != null) {
                return storageRoots[i];
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStorageRootForFile(Context context, File sourceFile) {
        // A null file gives null without touching storage.
        if(sourceFile == null)
            return null;

        final String[] storageRoots = getExternalStorageRoots(context);

        try {
            for (int i = 0; i < storageRoots.length; i++) {
                // The match is a plain string prefix test on the canonical path, which resolves
                // symlinks and dot segments so it lines up with the canonical roots; the first
                // matching root wins, and an IOException while resolving gives null.
                if (sourceFile.getCanonicalPath().startsWith(storageRoots[i])) {
                    return storageRoots[i];
                }
            }
        } catch (IOException e) {
            // do nothing (as we'll be returning null anyway)
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageRoots(Context context) {
        final List<String> rootDirs = new ArrayList<>();

        // Android returns one app-specific directory per storage volume, or null for a volume that
        // is not currently available; the primary one equals getExternalFilesDir and is skipped,
        // which leaves only secondary volumes.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file == null || file.equals(context.getExternalFilesDir("external"))) {
                continue;
            }
            // Cutting at the last /Android/data turns a per-app directory such as
            // <root>/Android/data/<package>/files/external into <root>; a path without that
            // segment is logged and left out.
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.w("AmazeFileUtils", new StringBuilder("Unexpected external file dir: ").append(file.getAbsolutePath()).toString());
            } else {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // keep the non-canonical path
                }
                rootDirs.add(path);
            }
        }

        if (rootDirs.isEmpty()) {
            // When no secondary volume is found, a fixed path is returned, so callers always get
            // at least one entry.
            rootDirs.add("/storage/sdcard1");
        }

        return rootDirs.toArray(new String[0]);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        // The platform's status_bar_height dimension is looked up by name; 0 is returned when it
        // is not defined.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static final boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }


    /**
     * @return {@code true} when start/end (relative) compound drawables exist, from Jelly Bean MR1
     */
    public static boolean supportsRelativeDrawables() {
        return isAtLeastJellyBeanMr1();
    }

    public static final boolean isAtLeastJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * @return {@code true} if the api is at least Kitkat
     */
    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * @return {@code true} if current api is at least Lollipop
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return {@code true} if current api is at least Lollipop MR1
     */
    public static boolean isAtLeastLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * @return {@code true} if current api is at least Marshmallow
     */
    public static boolean isAtLeastMarshmallow() {
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return {@code true} if current api is at least Oreo
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Any unparsable input, including null or "12a", yields def; "42" yields 42, which is also
     * logged.
     */
    public static int parseIntOrDefault(String num, int def) {
        int result;
        try {
            result = Integer.parseInt(num);
            Log.e("dur", result + "");
        } catch (NumberFormatException ex) {
            result = def;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showWriteAccessDialog(AppCompatActivity activity, String externalSdRoot) {
        if (StorageUtils.isAtLeastLollipop()) {
            // No fragment is involved, so the holder carries only the activity for both button
            // listeners.
            ActivityFragmentHolder holder = new ActivityFragmentHolder(null, activity);

            if (!activity.isFinishing()) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                builder.title(R.string.write_access_required);
                builder.content(activity.getString(R.string.write_access_required_msg, externalSdRoot));
                builder.positiveText(R.string.open);
                builder.negativeText(R.string.cancel);
                builder.onPositive(new OpenDocumentTreeListener(holder));
                builder.onNegative(new EmptyListener(holder));
                MaterialDialog dialog = builder.build();
                DialogUtils.showDialogSafely(activity, dialog);
            }
        }
    }

    @SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void handleSdCardUriResult(AppCompatActivity activity, int requestCode, Intent data) {
        // Results with any other request code are ignored; data must be non-null here, because its
        // uri and flags are read directly.
        if (requestCode == 100) {
            Uri treeUri = data.getData();

            int takeFlags = data.getFlags();
            // Only the read and write grant bits may be passed on to takePersistableUriPermission,
            // so every other flag from the result is masked off.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                String last = treeUri.getLastPathSegment();
                String toOpen = "";
                if (last == null) {
                    last = "";
                }
                Log.e("URI", last);
                // The last path segment is split at the colon to tell a volume root from a
                // subfolder. "X:" splits to one part, since trailing empty strings are dropped,
                // and is stored. "X:Music" splits to two parts and shows an error, with "Music"
                // kept in toOpen.
                final String segments[] = last.split(":");
                if (segments.length == 1) {
                    // a root directory was picked: remember its tree uri
                    AppPreferences preferences = AppPreferences.getInstance(activity);
                    String uri = treeUri.toString();
                    SharedPreferences prefs = preferences.prefs;
                    if (prefs != null) {
                        // Stored under the same key that AppPreferences.getExternalSdUri reads,
                        // and committed synchronously.
                        prefs.edit().putString("external_sd_uri", uri).commit();
                    }
                } else {
                    Toast.makeText(activity, R.string.error_root_directory_not_selected, Toast.LENGTH_LONG).show();
                    toOpen = segments[1];
                }
                System.out.println(toOpen);
            } catch(SecurityException se) {
                se.printStackTrace();
            }
        }
    }
}
