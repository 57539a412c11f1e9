/*
 * Static helpers. MediaStore queries on the external files table either group images or videos
 * into per-folder Image entries, with the file count in flags and the media type in iconId, or
 * list the files lying directly inside one folder; two methods turn an Image into string keys. The
 * rest start intents for mail, the store, app settings and the home screen, swap the fragment in
 * R.id.container, show toasts and progress dialogs, and post ongoing notifications on channel id
 * new.music.marine: id 3 for service state, id 2 for the foreground service.
 */
package app.lock.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tools.applock.R;

import app.settings.DialogUtils;
import app.settings.StorageUtils;
import app.settings.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import us.renmeto.applockmaterial.MainActivity;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.models.Image;
import us.renmeto.applockmaterial.receivers.lockToggleReceiver;

public final class AppUtils {

    // type 1 queries videos, any other type images
    public static List<Image> getImages(final Context context, final String folderName, int limit, int type) {
        // limit is handed through unchanged; queryImagesInFolder treats 0 or a negative value as
        // no limit.
        switch (type) {
            case 0: {
                return getImagesInFolder(context, folderName, limit);
            }
            case 1: {
                return queryImagesInFolder(context, MediaStore.Files.getContentUri("external"), folderName, limit, 1);
            }
        }
        return getImagesInFolder(context, folderName, limit);
    }

    /**
     * One pass over the external files table builds a map from folder path to an Image standing
     * for that folder. Type 0 restricts the rows to images and 1 to videos; any other type sends
     * no selection, so every file is counted. A null cursor gives null, not an empty list.
     */
    @SuppressLint("NewApi")
    public static ArrayList<Image> getImageFolders(Context context,int type){
        ContentResolver cr = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        String[] projection = { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.MEDIA_TYPE};
        HashMap<String, Image> map = new HashMap<>();
        String selection = null;
        switch (type) {
            case 0: {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            }
            case 1: {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            }
        }
        // Rows come sorted by full path, though grouping does not rely on that since it goes
        // through the map.
        Cursor cur = cr.query(filesUri,projection,selection,null,MediaStore.Files.FileColumns.DATA + " ASC");
        Log.e("cursor","count is"+(cur!=null?cur.getCount():0));
        if(cur == null){
            return null;
        }
        while (cur.moveToNext()) {
            String path = cur.getString(0);
            // Rows with a null path, or a path without any separator, are skipped.
            if(path != null) {
                Image folder;
                int lastIndex = path.lastIndexOf(File.separator);
                if(lastIndex<0){
                    continue;
                }
                // For example /storage/emulated/0/DCIM/Camera/a.jpg gives the folder path
                // /storage/emulated/0/DCIM/Camera.
                String folderPath = path.substring(0, lastIndex);
                folder = map.get(folderPath);
                if(folder == null){
                    folder = new Image(folderPath);
                    map.put(folderPath,folder);
                    folder.setIconId(0);
                    // The label is the folder path's last segment, cut from path, which begins
                    // with folderPath: in the example the separator at index 24 and length 31 give
                    // substring(25, 31), that is Camera. A folder path without a separator takes
                    // the first file's TITLE instead.
                    lastIndex = folderPath.lastIndexOf(File.separator);
                    if (lastIndex >= 0) {
                        folder.setLabel(path.substring(lastIndex + 1,
                                folderPath.length()));
                    } else {
                        folder.setLabel(cur.getString(1));
                    }
                    // flags counts the folder's files: 1 for its first row, plus 1 for each later
                    // row in the same folder.
                    folder.setFlags(1);
                    Log.e("type", "type is" + cur.getInt(2));
                    // iconId ends up as the media type of the first file seen in the folder; the 0
                    // set above is overwritten.
                    folder.setIconId(cur.getInt(2));
                } else {
                    folder.setFlags(folder.getFlags()+1);
                }
            }
        }
        ArrayList<Image> folders = null;
        // An exception while copying or sorting is printed and folders is returned as it stands,
        // possibly null; sorting uses Image's own ordering.
        try {
            folders = new ArrayList<Image>(map.values());
            Collections.<Image>sort(folders);
            cur.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return folders;
    }

    /**
     * Lists Image entries for rows of baseUri, ordered by title. With a folder, the query keeps
     * paths starting with it of media type image (type 0) or video (type 1), and the loop then
     * drops those not lying directly in it; with a null folder, every row comes back with no type
     * filter and no path check.
     */
    public static List<Image> queryImagesInFolder(Context context , Uri baseUri, String folder, int limit, int type) {
        final String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
        };
        String selection ;
        String[] args = null;
        boolean checkExists = true;
        if (folder != null) {
            selection = MediaStore.Files.FileColumns.DATA + " LIKE ?  AND ";
            // LIKE with folder plus % is a prefix match, so /sdcard/Pics also matches
            // /sdcard/Pics2/x.jpg and /sdcard/Pics/old/x.jpg; the path check in the loop removes
            // both.
            args = new String[]{folder + "%"};

            switch (type) {
                case 0:{
                    selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    break;
                }
                case 1:{
                    selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    break;
                }
            }

        } else {
            checkExists = false;
            selection = null;
        }

        Uri uri;
        // A null baseUri falls back to the external files table.
        if (baseUri != null) {
            uri = baseUri;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        final Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                selection,
                args,
                MediaStore.Files.FileColumns.TITLE);
        String key_id;
        String key_data;
        String key_display_name;
        String key_title;
        String key_type;
        key_id = MediaStore.Files.FileColumns._ID;
        key_data = MediaStore.Files.FileColumns.DATA;
        key_display_name = MediaStore.Files.FileColumns.DISPLAY_NAME;
        key_title = MediaStore.Files.FileColumns.TITLE;
        key_type = MediaStore.Files.FileColumns.MEDIA_TYPE;
        // A failed query returns null rather than an empty list, so callers must tell the two
        // apart.
        if (cursor == null) {
            Log.e("path", "Images in folder " + folder + " are 0");
            return null;
        }
        int dataIndex = cursor.getColumnIndex(key_data);
        int displayIndex = cursor.getColumnIndex(key_display_name);
        int titleIndex = cursor.getColumnIndex(key_title);
        int idIndex = cursor.getColumnIndex(key_id);
        int typeIndex = cursor.getColumnIndex(key_type);
        Log.e("path", "Images in folder " + folder + " are "
                + cursor.getCount());
        List<Image> tempImages = new ArrayList<Image>(cursor.getCount());
        int size = 0;
        while (cursor.moveToNext()) {
            // Only added rows count toward limit: with limit 3 the loop stops after the third
            // entry, and limit 0 or below never stops it early.
            if (limit > 0) if (limit == size || size > limit) break;
            // The path must equal folder, a separator and DISPLAY_NAME, ignoring case: for folder
            // /sdcard/Pics and name a.jpg only /sdcard/Pics/a.jpg passes. A row with a null path
            // is kept.
            final String path = cursor.getString(dataIndex);
            // skip files in subfolders of the folder
            if (checkExists && path != null
                    && !path.equalsIgnoreCase(
                    folder + File.separatorChar + cursor.getString(displayIndex))) {
                continue;
            }
            Image entity = new Image(cursor.getString(dataIndex));
            entity.setLabel(cursor.getString(titleIndex));
            // iconId receives the media type parsed from its string form, with 0 as the fallback
            // passed in.
            entity.setIconId(StorageUtils.parseIntOrDefault(cursor.getString(typeIndex),0));
            // The size field carries the row's _ID here, not a byte count.
            entity.setSize(cursor.getLong(idIndex));
            tempImages.add(entity);
            size++;
        }
        cursor.close();
        return tempImages;
    }

    /**
     * Images only: passes type 0 against the external files table.
     */
    public static List<Image> getImagesInFolder(Context context , String folder, int limit) {
        return queryImagesInFolder(context,
                MediaStore.Files.getContentUri("external")
                , folder
                , limit, 0);
    }

    /**
     * Joins fixed parts with semicolons: for package name X, hidden true and size 12 the key is
     * folderimage:;X;1;12.
     */
    public static String folderImageKey(Image entity, boolean hidden, int size) {
        return "folderimage:;"
                + entity.getPackageName() +
                ";" + (hidden ? 1 : 0) +
                ";" + size;
    }

    /**
     * Same scheme without a size: X with hidden false gives image:;X;0.
     */
    public static String imageKey(Image entity, boolean hidden) {
        return "image:;"
                + entity.getPackageName() +
                ";" + (hidden ? 1 : 0);
    }

    /**
     * Opens a chooser for ACTION_SEND addressed to emailId with the subject "Feedback for" plus
     * title; if starting it throws, a long toast says no mail app was found.
     */
    public static void sendFeedbackEmail(Context context, String text, String emailId, String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + title);
        emailIntent.setType("text/html");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (Exception e) {
            showToast(context, "No app found to send mail", Toast.LENGTH_LONG);
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("market://details?id=%s", packageName)));
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.no_playstore_found), Toast.LENGTH_LONG);
        }
    }

    public static void replaceFragment(AppCompatActivity appCompatActivity, Fragment fragment) {
        // A finishing activity gets no transaction at all.
        if (appCompatActivity.isFinishing()) return;
        try {
            FragmentTransaction transaction = appCompatActivity
                    .getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.container, fragment);
            // commit() throws IllegalStateException once the activity has saved its state, which
            // is the case the fallback below covers.
            transaction.commit();
        } catch (Exception e) {
            // If the first attempt throws, a new transaction is built and ended with
            // commitAllowingStateLoss() instead of commit(); a second failure is only logged.
            try {
                FragmentTransaction transaction = appCompatActivity
                        .getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.container, fragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the system app details screen for packageName through a package: URI.
     */
    public static void openAppSettings(Activity context, String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static void showToast(Context context, String message, int length) {
        Toast toast = Toast.makeText(context, message, length);
        // The toast background takes the theme's accent color. A text toast that the system draws
        // (Android 11 and later, and Robolectric) has no view to colour.
        if (toast.getView() != null)
            toast.getView().setBackgroundColor(ThemeManager.getInstance().getAccentColor());
        toast.show();
    }

    /**
     * Always uses LENGTH_LONG.
     */
    public static void showToastResource(Context context, int msgId) {
        showToast(context, context.getResources().getString(msgId), Toast.LENGTH_LONG);
    }


    /**
     * Posts or replaces notification 3 according to the service state read from the settings
     * store. Stopped: tapping sends a broadcast to lockToggleReceiver and the channel is created
     * with high importance. Running: tapping opens the class Navigator.getLockScreenClass returns
     * and the channel uses low importance. Both intents carry from_notification = true.
     */
    public static void showServiceNotification(Context context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = null;
        if (!SettingsStore.getInstance(context).isServiceRunning()) {
            Intent notificationIntent = new Intent(context, lockToggleReceiver.class)
                    .putExtra("from_notification", true);
            PendingIntent contentIntent =
                    PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
            CharSequence text = context.getText(R.string.service_stopped);
            // Channels exist only from Oreo on; before that NotificationCompat ignores the channel
            // id given to the builder.
            if (StorageUtils.isAtLeastOreo()) {
                CharSequence name = "Channel One";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("new.music.marine", name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mBuilder = new NotificationCompat.Builder(context, "new.music.marine");
            mBuilder.setSmallIcon(R.drawable.ic_lock_open_white_24dp);
            mBuilder.setContentTitle(context.getString(R.string.app_stopped));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(text);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentText(text);
            mBuilder.setContentIntent(contentIntent);
        } else {
            Intent notificationIntent = new Intent(context, Navigator.getLockScreenClass(context))
                    .putExtra("from_notification", true);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(context, 0, notificationIntent, 0);

            if (StorageUtils.isAtLeastOreo()) {
                CharSequence name = "Channel One";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("new.music.marine", name, importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            String text = context.getString(R.string.service_running);
            mBuilder = new NotificationCompat.Builder(context, "new.music.marine");
            mBuilder.setSmallIcon(R.drawable.ic_lock_white_24dp);
            mBuilder.setContentTitle(context.getString(R.string.app_running));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(text);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentText(text);
            mBuilder.setContentIntent(contentIntent);
        }
        mBuilder.setOngoing(true);
        // A fixed id means each call replaces the earlier state notification instead of adding
        // another; it differs from the foreground id 2.
        mNotificationManager.notify(3,
                mBuilder.build());
    }

    /**
     * Sends the user to the home screen, then finishes the activity; setResult comes before finish
     * so the cancel result is the one delivered.
     */
    public static void goToHome(Activity activity, boolean cancel) {

        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(startMain);
        if (cancel) activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    /**
     * progress(true, 100) makes the bar indeterminate, and neither back nor an outside touch
     * dismisses the dialog, so the caller must dismiss the returned one itself.
     */
    public static MaterialDialog showProgressDialog(AppCompatActivity appCompatActivity, int contentRes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(appCompatActivity);
        builder.title(R.string.please_wait);
        builder.content(contentRes);
        builder.progress(true, 100);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog = builder.build();
        DialogUtils.showDialogSafely(appCompatActivity, dialog);
        return dialog;
    }

    /**
     * Puts the service in the foreground with notification 2, whose tap opens MainActivity, then
     * posts the same content again under id 2 through the notification manager.
     */
    public static void startForegroundNotification(Service service) {
        Intent notificationIntent = new Intent(service, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                notificationIntent, 0);
        NotificationManager mNotificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence text = service.getText(R.string.service_running_background);
        if (StorageUtils.isAtLeastOreo()) {
            CharSequence name = "Channel One";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("new.music.marine", name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, "new.music.marine");
        mBuilder.setSmallIcon(R.drawable.ic_lock_white_24dp);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(service.getResources(),
                R.mipmap.ic_launcher));
        mBuilder.setContentTitle(service.getString(R.string.app_name));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(text);
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(contentIntent);

        service.startForeground(2, mBuilder.build());
        mNotificationManager.notify(2, mBuilder.build());
    }
}
