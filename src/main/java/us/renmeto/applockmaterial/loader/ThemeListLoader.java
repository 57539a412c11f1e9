/*
 * Lists the available themes in the background. This app comes first, followed by each activity
 * that answers the com.applocker.applock.THEMES action in the default category.
 */
package us.renmeto.applockmaterial.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import app.loader.CachedAsyncLoader;

import com.tools.applock.R;

import java.util.ArrayList;
import java.util.List;

import us.renmeto.applockmaterial.models.NameWrapper;

public class ThemeListLoader extends CachedAsyncLoader {

    public ThemeListLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        Intent mainIntent = new Intent("com.applocker.applock.THEMES");
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = getContext().getPackageManager();
        // A null result is replaced by an empty list, so the sizing and the loop below still work.
        List<ResolveInfo> resInfos = pm.queryIntentActivities(mainIntent, 0);
        if (resInfos == null) {
            resInfos = new ArrayList<>(0);
        }
        // The list has one extra slot for this app's own entry; for example, two matching
        // activities give a list of three.
        List<NameWrapper> items = new ArrayList<>(resInfos.size() + 1);
        items.add(new NameWrapper(getContext().getPackageName(), getContext().getString(R.string.app_name)));
        for (int i = 0, size = resInfos.size(); i < size; i++) {
            // Each entry pairs the activity's package name with its loaded label.
            NameWrapper item = new NameWrapper(resInfos.get(i).activityInfo.packageName, resInfos.get(i).loadLabel(pm).toString());
            Log.e("pack", resInfos.get(i).activityInfo.packageName);
            items.add(item);
        }
        return items;
    }
}
