/*
 * Provides the shared screen for app-list fragments built on a loader-backed list: it inflates a
 * dark or light layout, binds the storage widgets and the two selection buttons, and shows how
 * much external storage is in use. onViewReady must run before updateStorageInfo or
 * applyThemeColor, because both write to the views it looks up. It sends clicks on both buttons to
 * this fragment, but no onClick is defined here.
 */
package us.renmeto.applockmaterial.fragments;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.tools.applock.R;

import androidx.core.view.ViewCompat;
import app.adapter.RecyclerFilterAdapter;
import app.settings.StorageUtils;
import app.settings.ThemeManager;
import app.settings.ThemePreferences;
import app.ui.base.LoaderListFragment;

public abstract class AppListBaseFragment<T extends RecyclerFilterAdapter<?, F>, F> extends LoaderListFragment<T, F>
        implements android.view.View.OnClickListener {
    protected AppCompatImageButton checkButton;
    protected AppCompatButton checkAllButton;

    protected TextView totalText;
    protected TextView availText;
    protected ProgressBar progressBar;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The non-light layout is used when ThemeManager reports themeChanged as true, so both
        // layouts must contain every id looked up in onViewReady.
        return inflater.inflate(ThemeManager.getInstance().themeChanged ? R.layout.fragment_rv_app_layout : R.layout.fragment_rv_app_layout_light, container, false);
    }

    @Override
    protected void onActivityAttached(AppCompatActivity activity) {
        super.onActivityAttached(activity);
        // Tints the check-all button background with the accent color that ThemePreferences stores
        // for the attached activity.
        ViewCompat.setBackgroundTintList(checkAllButton, ColorStateList.valueOf(ThemePreferences.getInstance(activity).getAccentColor()));
    }

    /**
     * Fills the total and available labels and sets the bar to the used share of external storage,
     * or shows unknown and 0 when storage is not mounted.
     */
    protected void updateStorageInfo() {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            long total = 0l;
            long blockSize = 0l;
            long blockCount = 0l;
            long availCount = 0l;
            String path = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(path);

            long available = 0l;
            // When StorageUtils.isAtLeastJellyBeanMr2 returns false, sizes are block counts times
            // block size, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes; otherwise
            // the byte-based StatFs getters are used.
            if (!StorageUtils.isAtLeastJellyBeanMr2()) {
                blockCount = stat.getBlockCount();
                blockSize = stat.getBlockSize();
                availCount = stat.getAvailableBlocks();
                total = (blockCount) * blockSize;
                available = availCount * blockSize;
            } else {
                available = stat.getAvailableBytes();
                total = stat.getTotalBytes();
            }
            String totalSize = Formatter.formatFileSize(activity, total);
            String availSize = Formatter.formatFileSize(activity, available);

            totalText.setText(totalSize);
            availText.setText(availSize);
            long percent = 0l;

            // From here total holds the used bytes, so the divisor below is the full size again;
            // with 64 GB total and 16 GB free, 48 * 100 / 64 gives 75.
            total = total - available;
            // percentage of storage in use; stays 0 when the total size is 0
            try {
                percent = (total * 100) / (total + available);
            } catch(ArithmeticException ae) {
            }

            // Reapplies the accent tint on each refresh so that a changed theme color reaches the
            // bar.
            applyThemeColor();
            Log.e("new", "progress " + percent);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setProgress((int) percent);
            progressBar.invalidate();

        }else {
            totalText.setText("unknown");
            availText.setText("unknown");
            progressBar.setProgress(0);
            progressBar.invalidate();
        }
    }

    /**
     * MULTIPLY blends the accent color with the drawable's own colors instead of painting over
     * them.
     */
    protected void applyThemeColor() {
        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));

    }

    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        checkAllButton = rootView.findViewById(R.id.bkp);
        checkAllButton.setText(R.string.check_all);

        checkButton = rootView.findViewById(R.id.check1);
        // Tag 0 puts the three-state selection box in its empty state.
        checkButton.setTag(0);

        totalText =  rootView.findViewById(R.id.tot1);
        availText =  rootView.findViewById(R.id.avail1);

        // Both buttons report to this fragment, which has to tell them apart by view id.
        checkAllButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);

    }

}
