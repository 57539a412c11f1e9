/*
 * Moves a list of images or videos into encrypted storage in a background load, passing progress
 * through the given callback. On Lollipop and newer, when no external SD URI is saved, it first
 * checks write access at the first item's location. If that check fails it returns a Dimensions
 * result early and moves nothing.
 */
package us.renmeto.applockmaterial.loader;

import android.content.Context;

import app.loader.CachedAsyncLoader;
import app.settings.AppPreferences;
import app.settings.StorageUtils;

import java.io.File;
import java.util.List;

import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.models.Dimensions;
import us.renmeto.applockmaterial.models.Image;

public class ImageMoveLoader extends CachedAsyncLoader {
    private List<Image> images;
    private int mode;
    private ImageStore.ImageOperationCallback callback;

    public ImageMoveLoader(Context context, int mode, List<Image> images, ImageStore.ImageOperationCallback callback) {
        super(context);
        this.mode = mode;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public Object loadInBackground() {
        // Status stays 0 in every early result; only the second value tells the reason.
        int status = 0;
        if (StorageUtils.isAtLeastLollipop()) {
            AppPreferences preferences = AppPreferences.getInstance(getContext());
            // With no saved SD URI only plain file access is available, so writability is checked
            // first. A null or empty list gives -1. If the first item's parent directory cannot be
            // written it gives -2, and when the item has no parent the file itself is checked
            // instead.
            if (preferences.getExternalSdUri() == null) {
                if (null != images && 0 != images.size()) {
                    Image image = images.get(0);
                    // The first image's getPackageName() value is used as its file path.
                    File file = new File(image.getPackageName());
                    File parent = file.getParentFile();
                    if (null != parent) {
                        if (!parent.canWrite()) {
                            return new Dimensions(status, -2);
                        }
                    } else {
                        if (!file.canWrite()) {
                            return new Dimensions(status, -2);
                        }
                    }
                } else {
                    return new Dimensions(status, -1);
                }
            }
        }
        Dimensions result;
        // Mode 1 encrypts videos. Mode 0 and any other value encrypt images into
        // ImageStore.photosDir.
        switch (this.mode) {
            default:
            case 0:
                result = ImageStore.encryptImagesTo(getContext(), ImageStore.photosDir, images, callback);
                break;
            case 1:
                result = ImageStore.encryptVideos(getContext(), images, callback);
                break;
        }
        return result;
    }
}
