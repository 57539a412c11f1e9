package app.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import us.renmeto.applockmaterial.image.ImageLoader;

/**
 * Loads app icons for "app:<package name>" keys through the shared ImageLoader, whose Picasso has
 * the app icon handler.
 */
public class AppIconLoader {
    private static AppIconLoader instance;

    private final ImageLoader imageLoader;

    private AppIconLoader(Context context) {
        imageLoader = ImageLoader.getInstance(context);
    }

    public static AppIconLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppIconLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 0 loads application icons, 1 launcher activity icons (see AppIconRequestHandler).
     */
    public void setIconMode(int iconMode) {
        imageLoader.setIconMode(iconMode);
    }

    public void load(String key, ImageView imageView) {
        imageLoader.load(key, imageView);
    }
}
