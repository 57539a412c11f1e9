package app.icon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso handler for "app:<package name>" uris: loads the package's icon from the
 * PackageManager. Icon mode 0 takes the application icon, 1 the icon of the package's launcher
 * activity (the application icon when it has none). Names that are no installed package get the
 * system's default activity icon.
 */
public class AppIconRequestHandler extends RequestHandler {

    private final PackageManager packageManager;
    private int iconMode;

    public AppIconRequestHandler(Context context, int iconMode) {
        this.packageManager = context.getPackageManager();
        this.iconMode = iconMode;
    }

    public void setIconMode(int iconMode) {
        this.iconMode = iconMode;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "app".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        String packageName = data.uri.getSchemeSpecificPart();
        Drawable icon;
        try {
            Intent launchIntent = iconMode == 1 ? packageManager.getLaunchIntentForPackage(packageName) : null;
            icon = launchIntent != null ? packageManager.getActivityIcon(launchIntent)
                    : packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = packageManager.getDefaultActivityIcon();
        }
        if (icon == null) {
            throw new IOException("No icon for " + packageName);
        }
        return new Result(toBitmap(icon), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Adaptive and vector icons are drawn onto a bitmap of their intrinsic size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
