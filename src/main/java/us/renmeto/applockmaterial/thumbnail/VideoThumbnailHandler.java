package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.settings.ImageUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;

/**
 * Frame thumbnail for video:x;<path>. Only field [1] is read, so the uri needs at least two
 * fields; the context argument is not kept.
 */
public class VideoThumbnailHandler extends RequestHandler {
    public VideoThumbnailHandler(Context context){}
    @Override
    public boolean canHandleRequest(Request data) {
        return "video".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        String uri=data.uri.toString();

        final String[] theData =uri.split(";");

        File file = new File(theData[1]);

        Log.e("path",file.getAbsolutePath());

        Bitmap bitmap = ImageUtils.getInstance().createVideoThumbnail(file.getAbsolutePath());

        return new RequestHandler.Result(bitmap,Picasso.LoadedFrom.DISK);
    }
}
