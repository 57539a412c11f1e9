/*
 * Loads the images of one folder in the background, reading them from AppUtils or from ImageStore
 * depending on the mode.
 */
package us.renmeto.applockmaterial.loader;

import android.app.Activity;

import app.lock.ui.AppUtils;
import app.loader.CachedAsyncLoader;

import java.util.List;

import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.models.Image;

public class FolderImagesLoader extends CachedAsyncLoader {
    private String folderPath;
    private int option;
    private int mode;

    public FolderImagesLoader(Activity context, int id, String folderPath, int mode) {
        super(context);
        this.folderPath = folderPath;
        this.option = id;
        this.mode = mode;
    }

    @Override
    public Object loadInBackground() {
        List<Image> images;
        // Mode 2 lists the directory through ImageStore.listImagesInDir with true, for any option.
        // Every other mode, including 1, calls AppUtils.getImages with 0 and the option.
        switch (this.mode) {
            default:
            case 0:
                images = AppUtils.getImages(getContext(), folderPath, 0, this.option);
                break;
            case 2:
                switch (this.option) {
                    default:
                    case 0:
                    case 1:
                        images = ImageStore.listImagesInDir(folderPath, true);
                        break;
                }
                break;
            case 3:
                images = AppUtils.getImages(getContext(), folderPath, 0, this.option);
                break;
        }
        return images;
    }
}
