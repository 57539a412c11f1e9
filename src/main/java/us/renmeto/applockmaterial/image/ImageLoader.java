/*
 * Wraps one shared Picasso instance whose request handlers cover app icons, folder image and video
 * previews, image and video thumbnails, and theme previews. Views load through load,
 * loadWithPlaceholder or loadWithThemePlaceholder. Requests from load and loadWithThemePlaceholder
 * carry one shared tag, so pauseRequests, resumeRequests and setPaused act on all of them
 * together.
 */
package us.renmeto.applockmaterial.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.tools.applock.R;

import app.icon.AppIconRequestHandler;
import app.settings.ThemeManager;

import us.renmeto.applockmaterial.thumbnail.FolderImageHandler;
import us.renmeto.applockmaterial.thumbnail.FolderVideoHandler;
import us.renmeto.applockmaterial.thumbnail.ImageThumbnailHandler;
import us.renmeto.applockmaterial.thumbnail.ThemePreviewHandler;
import us.renmeto.applockmaterial.thumbnail.VideoThumbnailHandler;

public class ImageLoader {
    private Picasso picasso;
    private AppIconRequestHandler iconHandler;
    private static ImageLoader instance;
    /**
     * Picasso pauses and resumes requests by this object, so every tagged request must use this
     * same instance.
     */
    private static final Object picassoTag = "picasso_tag";

    private ImageLoader(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        // Kept in a field so that setIconMode can change how later icon requests resolve.
        iconHandler = new AppIconRequestHandler(context, 1);
        builder.addRequestHandler(iconHandler);
        builder.addRequestHandler(new FolderImageHandler(context));
        builder.addRequestHandler(new FolderVideoHandler(context));
        builder.addRequestHandler(new ImageThumbnailHandler(context));
        builder.addRequestHandler(new ThemePreviewHandler(context));
        builder.addRequestHandler(new VideoThumbnailHandler(context));
        picasso = builder.build();
    }

    /**
     * Builds the loader with the context passed on the first call. Later calls return that
     * instance and ignore their own context.
     */
    public static ImageLoader getInstance(Context context) {
        if (null == instance) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Icon mode of the "app:" requests: 0 application icons, 1 launcher activity icons.
     */
    public void setIconMode(int iconMode) {
        iconHandler.setIconMode(iconMode);
    }

    /**
     * Loads without a placeholder; the request carries picassoTag, so setPaused reaches it.
     */
    public void load(String image, ImageView imageView) {
        picasso.load(image).tag(picassoTag).into(imageView);
    }

    /**
     * These requests are not tagged, so pauseRequests and setPaused leave them running.
     */
    public void loadWithPlaceholder(ImageView imageView, String image, int placeholder) {
        final RequestCreator requestCreator = picasso.load(image);
        requestCreator.placeholder(placeholder);
        requestCreator.into(imageView, null);
    }

    public void loadWithThemePlaceholder(String image, ImageView imageView) {
        final RequestCreator requestCreator = picasso.load(image);
        // When themeChanged is true the white photo icon becomes the placeholder, otherwise the
        // black one.
        final boolean isDark = ThemeManager.getInstance().themeChanged;
        requestCreator.placeholder(((isDark) ? R.drawable.ic_photo_white_48dp : R.drawable.ic_photo_black_48dp));
        // Tagged so that pauseRequests and resumeRequests reach the grids' thumbnails.
        requestCreator.tag(picassoTag);
        requestCreator.into(imageView, null);
    }

    public void pauseRequests() {
        picasso.pauseTag(picassoTag);
    }

    public void resumeRequests() {
        picasso.resumeTag(picassoTag);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pauseRequests();
        } else {
            resumeRequests();
        }
    }

}
