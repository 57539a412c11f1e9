package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import app.lock.ui.AppUtils;
import app.settings.ImageUtils;
import app.settings.StorageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import us.renmeto.applockmaterial.models.Image;

/**
 * Loads the preview thumbnail of a folder from the first media entry found in it;
 * returns null if the folder has none.
 */
public class FolderVideoHandler extends RequestHandler {

    private Context context;

    public FolderVideoHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Claims only foldervideo uris. Field [1] is the folder and [2] the thumbnail kind, which
        // falls back to 0.
        return "foldervideo".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {

        String uri = data.uri.toString();

        final String[] theData = uri.split(";");

        File file = new File(theData[1]);

        // Looks the folder up in MediaStore's external files table; only the first result is used.
        List<Image> images = AppUtils.queryImagesInFolder(
                context, MediaStore.Files.getContentUri("external"),
                file.getAbsolutePath(), 1, 1);
        Log.e("path", (images != null ? images.size() : 0) + " images");

        Bitmap bitmap = null;
        if (images != null && images.size() != 0) {
            Log.e("path", images.get(0).getPackageName());
            // This is the same dispatch as FolderImageHandler: id 1 as image, 3 as video, and
            // anything else leaves bitmap null.
            switch (images.get(0).getIconId()) {
                case 1:
                    bitmap = ImageUtils.getInstance().loadThumbnail(context, images.get(0).getPackageName(),
                            StorageUtils.parseIntOrDefault(theData[2], 0));
                    break;
                case 3:
                    bitmap = ImageUtils.getInstance().createVideoThumbnail(images.get(0).getPackageName());
                    break;
            }
        } else {
            // A null or empty query result returns null, not an empty result.
            return null;
        }

        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
