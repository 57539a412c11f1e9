/*
 * Loads a list of image folders in the background for one album index, choosing the source by
 * type.
 */
package us.renmeto.applockmaterial.loader;

import android.app.Activity;

import app.lock.ui.AppUtils;
import app.loader.CachedAsyncLoader;

import us.renmeto.applockmaterial.core.ImageStore;

public class AlbumLoader extends CachedAsyncLoader {
    private int sourceType;
    private int albumIndex;

    public AlbumLoader(Activity context, int id, int type) {
        super(context);
        this.albumIndex = id;
        this.sourceType = type;
    }

    @Override
    public Object loadInBackground() {
        Object folders;
        // Type 2 lists ImageStore images by the index. Types 0 and 3, and any value other than 2
        // (type 1 included), read folders through AppUtils.getImageFolders.
        switch (this.sourceType) {
            default:
            case 0:
                folders = AppUtils.getImageFolders(getContext(), this.albumIndex);
                break;
            case 2:
                folders = ImageStore.listImagesByType(getContext(), albumIndex);
                break;
            case 3:
                folders = AppUtils.getImageFolders(getContext(), albumIndex);
                break;
        }
        return folders;
    }
}
