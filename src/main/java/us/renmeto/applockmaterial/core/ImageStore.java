/*
 * Moves selected media items into and out of a hidden directory tree under external storage, and
 * lists the folders in that tree. listImagesInDir turns each subdirectory into an Image: the
 * package-name field holds the absolute path, and the flags hold the entry count. encryptImagesTo
 * and decryptImages walk a list of such items backwards and move each checked file with FileMover.
 * Along the way they report progress through the callback and ask for a media rescan, and both
 * return success and failure counts as a Dimensions. decryptImages finds each file's earlier path
 * in LockDatabase by looking up its current path.
 */
package us.renmeto.applockmaterial.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.settings.StorageUtils;

import us.renmeto.applockmaterial.db.LockDatabase;
import us.renmeto.applockmaterial.fragments.ImageSelectionFragment;
import us.renmeto.applockmaterial.models.Dimensions;
import us.renmeto.applockmaterial.models.FileMover;
import us.renmeto.applockmaterial.models.Image;

public class ImageStore {

    /**
     * Computed once when the class loads. photosDir and videosDir sit directly beneath it, e.g.
     * <root>/.applocker/.Photos.
     */
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + ".applocker";

    public static final String photosDir = storageRoot + File.separatorChar + ".Photos";
    private static final String videosDir = storageRoot + File.separatorChar + ".Videos";

    /**
     * Has no methods, but any non-null callback passed to the methods below must be an
     * ImageSelectionFragment, because they cast it to that type.
     */
    public interface ImageOperationCallback {

    }

    /**
     * Type 0 lists the photo tree, 1 lists the video tree, and any other value falls back to
     * photos. Empty subdirectories and plain files are left out, and context is not used.
     */
    public static List<Image> listImagesByType(Context context, int type) {
        switch (type) {
            case 0:
                return listImagesInDir(photosDir, false);
            case 1:
                return listImagesInDir(videosDir, false);
            default:
                return listImagesInDir(photosDir, false);
        }
    }


    /**
     * Returns null when the path is null, is not a directory, or lists no entries (including when
     * list() fails). Otherwise it returns a list, which may still be empty if every entry was
     * filtered out.
     */
    public static List<Image> listImagesInDir(String parentDirPath, boolean includeEmptyDirs) {
        if (parentDirPath == null) {
            return null;
        }
        File parentDir = new File(parentDirPath);
        if (!parentDir.isDirectory()) {
            return null;
        }
        String[] items = parentDir.list();
        if (items != null && items.length > 0) {
            List<Image> dirItems = new ArrayList<>(items.length);
            // Each entry keeps its name as the label and its absolute path in the package-name
            // field. Take a folder DCIM holding 3 entries plus a file a.jpg, with includeEmptyDirs
            // false: DCIM is kept with flags 3, and a.jpg gets flags 0 and is dropped.
            for (String itemName : items) {
                Image item = new Image();
                item.setLabel(itemName);
                String filePath = parentDir.getAbsolutePath() + File.separator + itemName;
                item.setPackageName(filePath);
                File itemFile = new File(filePath);
                if (itemFile.exists() && itemFile.isDirectory()) {
                    String[] subItems = itemFile.list();
                    // A directory whose list() fails is counted as empty.
                    item.setFlags(subItems != null ? subItems.length : 0);
                } else {
                    item.setFlags(0);
                }
                if (item.getFlags() > 0 || includeEmptyDirs) {
                    dirItems.add(item);
                }
            }
            return dirItems;
        }
        return null;
    }


    /**
     * Returns Dimensions(moved, failed), and a null list gives (0, 0). If the destination, or any
     * per-item parent directory, can't be created, it returns (0, -1) at once. That drops the
     * counts gathered so far and leaves the items not yet reached where they are.
     */
    public static Dimensions encryptImagesTo(final Context context, String destination,
                                             List<Image> images,
                                             ImageOperationCallback callback) {
        if (images == null) {
            return new Dimensions(0, 0);
        }
        int successCount = 0;
        int failCount = 0;
        int count = images.size();
        File destDir = new File(destination);
        if (destDir.exists() || destDir.mkdirs()) {
            String externalRoot = StorageUtils.getStorageRoot(context);
            // Runs from the last index to the first and skips unchecked items. The index i passed
            // to the callback is the item's position in images.
            for (int i = count - 1; i >= 0; i--) {
                Image currentItem = images.get(i);
                if (!currentItem.isChecked()) {
                    continue;
                }
                if (callback != null) {
                    ((ImageSelectionFragment) callback).refreshItem(i);
                }
                File file = new File(currentItem.getPackageName());
                String imageParent = "";
                String rawParent;
                File parent = file.getParentFile();
                rawParent = parent != null ? parent.getName() : null;
                // Creates the mirrored folder D/<parent name> before the move, or uses D itself
                // when the file has no parent.
                File rawParentDir = new File(new StringBuilder(destination).append(rawParent != null ? File.separator + rawParent : "").toString());
                if (!rawParentDir.exists() && !rawParentDir.mkdirs()) {
                    return new Dimensions(0, -1);
                }
                FileMover mover = new FileMover(file);

                // Take a source /s/DCIM/Camera/x.jpg labeled x.jpg, with destination D: it is
                // moved to D/Camera/x.jpg.abcd. The label, not the file name, supplies the stored
                // name.
                imageParent = rawParent != null ? File.separator + rawParent : imageParent;

                // The moved copy is stored under the item's label with the ".abcd" extension.
                boolean success = mover.moveFile(context, new File(new StringBuilder(destination).append(imageParent)
                        .append(File.separatorChar).append(currentItem.getLabel()).append(".abcd").toString()), externalRoot, true);
                // A failed move is counted once, and the loop goes on with the next item.
                if (!success) {
                    failCount++;
                    if (callback != null) {
                        ((ImageSelectionFragment) callback).refreshAllItems(currentItem, i);
                    }
                } else {
                    successCount++;
                    String filePath = currentItem.getPackageName();
                    // After a successful move, the media scanner is asked to rescan the item's
                    // original path, so media indexes catch up with the change there.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(filePath));
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                    if (callback != null) {
                        ((ImageSelectionFragment) callback).updateItemAt(currentItem, i);
                    }
                }
            }

        } else {
            return new Dimensions(0, -1);
        }
        return new Dimensions(successCount, failCount);
    }


    /**
     * The same move as encryptImagesTo, with the video tree as the destination.
     */
    public static Dimensions encryptVideos(Context context,
                                           List<Image> images,
                                           ImageOperationCallback callback) {
        return encryptImagesTo(context, videosDir, images, callback);
    }


    /**
     * Reverses the moves by looking up each checked item's current path in LockDatabase to find
     * where it came from. A missing record, or a parent directory that can't be created, counts as
     * one failure and the loop goes on. Unlike encryptImagesTo, this method never returns -1.
     */
    public static Dimensions decryptImages(Context context,
                                           List<Image> images,
                                           ImageOperationCallback callback) {
        if (images == null) {
            return new Dimensions(0, 0);
        }
        int failCount = 0;
        int successCount = 0;
        int count = images.size();
        String externalRoot = StorageUtils.getStorageRoot(context);
        LockDatabase db;
        for (int i = count - 1; i >= 0; i--) {
            Image currentItem = images.get(i);
            if (!currentItem.isChecked()) {
                continue;
            }
            if (callback != null) {
                ((ImageSelectionFragment) callback).refreshItem(i);
            }
            db = LockDatabase.getInstance(context);
            // The item's package-name field must exactly equal the record's stored new path, or
            // the lookup finds nothing.
            LockDatabase.LockRecord lockRecord = db.findByNewPath(currentItem.getPackageName());
            if (lockRecord == null) {
                Log.e("old", "null data");
                failCount++;
            } else {
                Log.e("old", lockRecord.name + " " + lockRecord.path);
                File destination = new File(lockRecord.path);
                File parentDir = destination.getParentFile();
                if (parentDir == null || (!parentDir.exists() && !parentDir.mkdirs())) {
                    failCount++;
                    continue;
                }
                File file = new File(currentItem.getPackageName());
                FileMover mover = new FileMover(file);
                boolean success = mover.moveFile(context, destination, externalRoot, false);
                if (!success) {
                    failCount++;
                    if (callback != null) {
                        ((ImageSelectionFragment) callback).refreshAllItems(currentItem, i);
                    }
                } else {
                    successCount++;
                    // Here the rescan targets the restored destination path rather than the item's
                    // current path.
                    String filePath = destination.getPath();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(filePath));
                    mediaScanIntent.setData(contentUri);
                    context.sendBroadcast(mediaScanIntent);

                    if (callback != null) {
                        ((ImageSelectionFragment) callback).updateItemAt(currentItem, i);
                    }
                }
            }
        }
        return new Dimensions(successCount, failCount);
    }
}
