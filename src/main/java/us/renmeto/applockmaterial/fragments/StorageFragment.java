/*
 * Holds the storage widgets and the hosting activity for fragments that show external storage
 * usage, and fills them from StatFs. Subclasses must assign totalText, availText, storageProgress
 * and activity before calling updateStorageInfo, because it writes to or reads all of them.
 */
package us.renmeto.applockmaterial.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.settings.StorageUtils;
import app.settings.ThemeManager;

public class StorageFragment extends Fragment {

    protected TextView totalText;
    protected TextView availText;
    protected ProgressBar storageProgress;

    protected AppCompatActivity activity;

    /**
     * Shows the formatted total and free sizes of external storage and sets the bar to the used
     * percentage, or unknown and 0 when storage is not mounted.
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
            // When StorageUtils.isAtLeastJellyBeanMr2 is false, sizes come from block counts times
            // block size; otherwise they come from the byte getters.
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

            // total now holds the used bytes; for example, 32 GB total with 8 GB free gives 24 *
            // 100 / 32 = 75.
            total = total - available;
            // percentage of storage in use; stays 0 when the total size is 0
            try {
                percent = (total * 100) / (total + available);
            } catch(ArithmeticException ae) {
            }

            // MULTIPLY mixes the current accent color into the bar's drawable on each refresh, so
            // a theme change shows the next time this runs.
            storageProgress.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
            Log.e("new", "progress " + percent);
            storageProgress.setProgress(0);
            storageProgress.setMax(100);
            storageProgress.setProgress((int) percent);
            storageProgress.invalidate();

        }else {
            totalText.setText("unknown");
            availText.setText("unknown");
            storageProgress.setProgress(0);
            storageProgress.invalidate();
        }
    }
}
