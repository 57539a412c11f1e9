package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import app.settings.ImageUtils;
import app.settings.StorageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Thumbnail for a single file given as image:x;<path>;<kind>. The kind falls back to 0 when it
 * does not parse.
 */
public class ImageThumbnailHandler extends RequestHandler {
    private Context context;
    public ImageThumbnailHandler(Context context){this.context=context;}
    @Override
    public boolean canHandleRequest(Request data) {
        return "image".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        String uri=data.uri.toString();

        final String[] theData =uri.split(";");

        File file = new File(theData[1]);

        Log.e("path",file.getAbsolutePath());

        Bitmap bitmap = ImageUtils.getInstance().loadThumbnail(context,file.getAbsolutePath(),StorageUtils.parseIntOrDefault(theData[2],0));
        // A null decode falls back to a video frame with the same kind, so video files also get a
        // thumbnail under the image scheme.
        if (bitmap==null) {
            // not decodable as an image, try it as a video
            String absolutePath = file.getAbsolutePath();
            int kind = StorageUtils.parseIntOrDefault(theData[2],0);
            bitmap = ThumbnailUtils.createVideoThumbnail(absolutePath, kind);
            if (bitmap==null) {
                bitmap = ThumbnailUtils.createVideoThumbnail(absolutePath, kind);
            }
        }

        return new RequestHandler.Result(bitmap,Picasso.LoadedFrom.DISK);
    }

}
