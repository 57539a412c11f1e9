package us.renmeto.applockmaterial.thumbnail;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Renders the theme_preview drawable of the installed package named in field [1] of a theme uri.
 */
public class ThemePreviewHandler extends RequestHandler {

    private Context context;
    public ThemePreviewHandler(Context context){this.context=context;}

    @Override
    public boolean canHandleRequest(Request data) {
        return "theme".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        String uri=data.uri.toString();

        final String[] theData =uri.split(";");
        Log.e("pack",theData[1]);
        final String packageName=theData[1];

        Resources resources = null;
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // A package that is not installed yields null. A package without the drawable instead
        // yields a result with a null bitmap.
        if (resources==null)
            return null;

        // the preview drawable is looked up in the theme package's resources
        int resourceIdentifier = resources.getIdentifier("theme_preview", "drawable", packageName);
        Bitmap bitmap=null;
        if (resourceIdentifier != 0) {
            Drawable drawable = ResourcesCompat.getDrawable(resources, resourceIdentifier, null);
            // Bitmap-backed drawables are reused as they are; any other drawable is drawn onto a
            // new ARGB_8888 bitmap.
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    // Drawables without an intrinsic size, such as plain colors reporting -1, get
                    // a 1x1 bitmap so createBitmap never sees a zero or negative size.
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                Canvas drawCanvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight());
                drawable.draw(drawCanvas);
            }
        }
        return new RequestHandler.Result(bitmap,Picasso.LoadedFrom.DISK);
    }
}
