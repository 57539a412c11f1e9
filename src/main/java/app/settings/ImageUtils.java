package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes scaled-down thumbnails of image files and frames of video files for the thumbnail
 * request handlers.
 */
public class ImageUtils {
    private static ImageUtils instance;

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Decodes the image at path scaled to the thumbnail kind: MICRO_KIND gives about 96 px,
     * any other kind about 512 px on the longer side. Returns null when the file is not an image.
     */
    public Bitmap loadThumbnail(Context context, String path, int kind) {
        int maxSize = kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 512;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        options.inJustDecodeBounds = false;
        return scaleDown(decode(path, options), maxSize);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // a missing or unreadable file has no thumbnail
            return null;
        }
    }

    /**
     * A frame of the video at path, about 512 px on the longer side (MINI_KIND); null when no
     * frame can be read.
     */
    public Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private static int computeSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        while (Math.max(width, height) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
