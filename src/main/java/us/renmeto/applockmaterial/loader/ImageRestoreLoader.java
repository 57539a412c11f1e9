/*
 * Restores encrypted images in a background load by calling ImageStore.decryptImages with the
 * given callback. On Lollipop and newer with no saved external SD URI, it first looks up in
 * LockDatabase where the first item came from. When that original location cannot be written, it
 * returns a Dimensions result early and restores nothing.
 */
package us.renmeto.applockmaterial.loader;

import android.content.Context;

import app.loader.CachedAsyncLoader;
import app.settings.AppPreferences;
import app.settings.StorageUtils;

import java.io.File;
import java.util.List;

import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.db.LockDatabase;
import us.renmeto.applockmaterial.models.Dimensions;
import us.renmeto.applockmaterial.models.Image;

public class ImageRestoreLoader extends CachedAsyncLoader {
    private List<Image> images;
    private int mode;
    private ImageStore.ImageOperationCallback callback;

    public ImageRestoreLoader(Context context, int mode, List<Image> images, ImageStore.ImageOperationCallback callback) {
        super(context);
        this.mode = mode;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public Object loadInBackground() {
        if(StorageUtils.isAtLeastLollipop()) {
            AppPreferences preferences=AppPreferences.getInstance(getContext());
            if(preferences.getExternalSdUri()==null) {
                // A null or empty list ends the load with Dimensions(0, -1) before any lookup.
                if (null == images || 0 == images.size()) {
                    return new Dimensions(0, -1);
                }
                Image image = images.get(0);
                String path = image.getPackageName();
                // The first image's getPackageName() value is its current stored path. It is
                // matched against new_path to find the old_path it will be restored to.
                LockDatabase.LockRecord record = LockDatabase.getInstance(getContext()).findByNewPath(path);
                // When no record is found the writability check is skipped and decryption goes
                // ahead.
                if (record != null) {
                    File file = new File(record.path);
                    File parent = file.getParentFile();
                    if (null != parent) {
                        if (!parent.canWrite()) {
                            return new Dimensions(0, -2);
                        }
                    } else {
                        if (!file.canWrite()) {
                            return new Dimensions(0, -2);
                        }
                    }
                }
            }
        }
        // Every mode, including values other than 0 and 1, decrypts the same way.
        switch (this.mode) {
            case 0:
                return ImageStore.decryptImages(getContext(), images, callback);
            case 1:
                return ImageStore.decryptImages(getContext(), images, callback);
            default:
                return ImageStore.decryptImages(getContext(), images, callback);
        }
    }
}
