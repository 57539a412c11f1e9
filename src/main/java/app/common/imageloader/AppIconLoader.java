package app.common.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import app.icon.AppIconRequestHandler;

/**
 * One Picasso instance that loads app icons for "app:<package name>" keys.
 */
public class AppIconLoader {
    private static AppIconLoader instance;

    private final Picasso picasso;
    private final AppIconRequestHandler iconHandler;

    private AppIconLoader(Context context) {
        iconHandler = new AppIconRequestHandler(context, 1);
        picasso = new Picasso.Builder(context).addRequestHandler(iconHandler).build();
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
        iconHandler.setIconMode(iconMode);
    }

    public void load(String key, ImageView imageView) {
        picasso.load(key).into(imageView);
    }
}
