package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import app.settings.ImageUtils;
import app.lock.utils.StorageUtils;

import e.f.a.t;
import e.f.a.w;
import e.f.a.y;

import java.io.File;
import java.io.IOException;

/**
 * Thumbnail for a single file given as image:x;<path>;<kind>. The kind falls back to 0 when it
 * does not parse.
 */
public class ImageThumbnailHandler extends y {
    private Context context;
    public ImageThumbnailHandler(Context context){this.context=context;}
    @Override
    public boolean c(w data) {
        return "image".equals(data.d.getScheme());
    }

    @Override
    public y.a f(w data, int i) throws IOException {
        String uri=data.d.toString();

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

        return new y.a(bitmap,t.e_2.DISK);
    }

}
