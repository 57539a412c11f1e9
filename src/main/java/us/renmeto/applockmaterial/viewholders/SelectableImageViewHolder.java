/*
 * Binds one grid cell for a single image or video: a thumbnail, a checkbox showing the item's
 * checked state, and a progress bar shown on one chosen row. Its keys differ from folder rows:
 * images use AppUtils.imageKey, and videos use a video:; prefix with no column count.
 */
package us.renmeto.applockmaterial.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.ui.selection.SelectableViewHolder;

import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.Image;

public class SelectableImageViewHolder
        extends SelectableViewHolder<Image, SelectableViewHolder.Refreshable>
{

    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private AppCompatCheckBox checkBox;
    public SelectableImageViewHolder(View itemView, Refreshable refreshable, boolean allowMultiSelection)
    {
        super(itemView, refreshable);
    }
    public void bind(Image item, boolean loadThumbnail, ImageLoader imageLoader, int selectedPosition)
    {
        // Icon id 3 switches to a key such as video:;/s/.Videos/a.mp4;1 for the path
        // /s/.Videos/a.mp4. Other ids keep the imageKey result.
        String handle = AppUtils.imageKey(item, true);
        if (loadThumbnail)
        {
            Log.e("type", "type is " + item.getFilePath());
            switch (item.getIconId()) {
                case 1:
                    handle = AppUtils.imageKey(item, true);
                    break;
                case 3:
                    handle = new StringBuilder("video:;").append(item.getPackageName()).append(";").append(1).toString();
                    break;
            }
            // The checkbox and progress bar are set only when loadThumbnail is true. Otherwise the
            // holder keeps whatever state it showed last.
            checkBox.setChecked(item.isChecked());
            // The progress bar is visible only on the row whose getAdapterPosition() equals selectedPosition.
            if (selectedPosition == getAdapterPosition()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            imageLoader
                    .loadWithThemePlaceholder(handle, thumbnailView);
        }
    }
    @Override
    protected void findViews(View itemView)
    {
        thumbnailView = itemView.findViewById(R.id.albumart);
        progressBar = itemView.findViewById(R.id.mb_bar);
        checkBox = itemView.findViewById(R.id.checkBox);
        // Not clickable, so taps on the box don't toggle it; it only reflects item.isChecked() as
        // set in bind.
        checkBox.setClickable(false);
    }
}
