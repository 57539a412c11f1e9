package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.lock.ui.AppUtils;
import app.settings.ImageUtils;
import app.settings.StorageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import us.renmeto.applockmaterial.core.ImageStore;
import us.renmeto.applockmaterial.models.Image;

/**
 * Loads the preview thumbnail of a folder from its first entry.
 */
public class FolderImageHandler extends RequestHandler {

    private Context context;

    public FolderImageHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Only uris with the folderimage scheme are claimed by this handler.
        return "folderimage".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {

        String uri = data.uri.toString();

        // the uri carries its fields separated by ';'
        final String[] theData = uri.split(";");

        // Fields after the split are [1] folder path, [2] kind for loadThumbnail (default 0) and
        // [3] source (default 3). For example, x;/sdcard/Pics;1;2 gives path /sdcard/Pics, kind 1
        // and source 2. Fewer than four fields throws.
        File file = new File(theData[1]);

        int imageSource = StorageUtils.parseIntOrDefault(theData[3], 3);

        Bitmap bitmap = null;
        // Source 2 reads the folder on disk. Any other value, including an unparsable one, asks
        // AppUtils for the first entry.
        if (imageSource != 2) {

            List<Image> images = AppUtils.getImagesInFolder(context, file.getAbsolutePath(), 1);
            Log.e("path", (images != null ? images.size() : 0) + " images");
            if (images == null || images.size() == 0) {
                // With no entry, null is returned rather than a result holding no bitmap.
                return null;
            }

            Log.e("path", images.get(0).getPackageName());

            // Icon id 1 is decoded as an image and 3 as a video; any other id leaves bitmap null.
            switch (images.get(0).getIconId()) {
                case 1:
                    bitmap = ImageUtils.getInstance().loadThumbnail(context, images.get(0).getPackageName(),
                            StorageUtils.parseIntOrDefault(theData[2], 0));
                    break;
                case 3:
                    bitmap = ImageUtils.getInstance().createVideoThumbnail(images.get(0).getPackageName());
                    break;
            }
        }
        //the folder is from vault, so read directly from vault folder
        else {
            if (file.exists() && file.isDirectory()) {

                // Only names ending in abcd count, and the first one listed is used; File.list
                // gives no order guarantee.
                String[] images = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename != null && filename.endsWith("abcd");
                    }
                });
                Log.e("vault", (images != null ? images.length : 0) + " images");
                if (images == null || images.length == 0) {
                    return null;
                }
                File imageFile = new File(file.getAbsolutePath(), images[0]);
                Log.e("vault", imageFile.getPath());
                // Paths under ImageStore.photosDir are decoded as images; everything else is
                // decoded as video.
                if (imageFile.getPath().contains(ImageStore.photosDir))
                    bitmap = ImageUtils.getInstance().loadThumbnail(context, imageFile.getAbsolutePath(),
                            StorageUtils.parseIntOrDefault(theData[2], 0));
                else
                    bitmap = ImageUtils.getInstance().createVideoThumbnail(imageFile.getAbsolutePath());
            }
        }


        // A missing folder also reaches here, with a null bitmap.
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
