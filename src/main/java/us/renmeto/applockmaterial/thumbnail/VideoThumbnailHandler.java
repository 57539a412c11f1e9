package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.settings.ImageUtils;

import e.f.a.t;
import e.f.a.w;
import e.f.a.y;

import java.io.File;
import java.io.IOException;

/**
 * Frame thumbnail for video:x;<path>. Only field [1] is read, so the uri needs at least two
 * fields; the context argument is not kept.
 */
public class VideoThumbnailHandler extends y {
    public VideoThumbnailHandler(Context context){}
    @Override
    public boolean c(w data) {
        return "video".equals(data.d.getScheme());
    }

    @Override
    public y.a f(w data, int i) throws IOException {
        String uri=data.d.toString();

        final String[] theData =uri.split(";");

        File file = new File(theData[1]);

        Log.e("path",file.getAbsolutePath());

        Bitmap bitmap = ImageUtils.getInstance().createVideoThumbnail(file.getAbsolutePath());

        return new y.a(bitmap,t.e_2.DISK);
    }
}
