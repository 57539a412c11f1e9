/*
 * Binds one folder row: the label as title, the entry count as subtitle, and a folder thumbnail
 * that ImageLoader fetches through a key string.
 */
package us.renmeto.applockmaterial.viewholders;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.applock.R;

import app.lock.ui.AppUtils;
import app.ui.selection.SelectableViewHolder;

import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.Image;

public class ImageViewHolder
        extends SelectableViewHolder<Image, SelectableViewHolder.Refreshable>
{

    private TextView titleView;
    private TextView subtitleView;
    private ImageView thumbnailView;

    public ImageViewHolder(View itemView, Refreshable refreshable, boolean allowMultiSelection)
    {
        super(itemView, refreshable);
    }


    public void bind(Image item, boolean loadThumbnail, ImageLoader imageLoader, int columns)
    {
        titleView.setText(item.getLabel());
        // Adding an empty string turns the count into text. TextView.setText(int) would treat the
        // number as a string resource id instead.
        subtitleView.setText(item.getFlags() + "");
        // Icon id 3 switches to a key like "foldervideo:;/s/.Photos/DCIM;1;2" for path
        // /s/.Photos/DCIM with columns 2. The thumbnail is only loaded when loadThumbnail is true.
        String handle = AppUtils.folderImageKey(item, true, columns);
        if (loadThumbnail)
        {
            Log.e("type", "type is " + item.getFilePath());
            // Icon id 1 builds the same key as the default, so only id 3 changes it; any other id
            // keeps the default.
            switch (item.getIconId()) {
                case 1:
                    handle = AppUtils.folderImageKey(item, true, columns);
                    break;
                case 3:
                    handle = new StringBuilder("foldervideo:;").append(item.getPackageName()).append(";").append(1).append(";").append(columns).toString();
                    break;
            }
            imageLoader
                    .loadWithThemePlaceholder(handle, thumbnailView);
        }
    }


    /**
     * Looks up the three row views by id; bind writes to all of them.
     */
    @Override
    protected void findViews(View itemView)
    {
        titleView = itemView.findViewById(R.id.line_one);
        thumbnailView = itemView.findViewById(R.id.albumart);
        subtitleView = itemView.findViewById(R.id.line_two);
    }
}
