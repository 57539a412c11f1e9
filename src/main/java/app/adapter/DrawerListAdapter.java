/*
 * Supplies navigation drawer rows from parallel title and icon arrays, reusing row views through a
 * view holder kept in each view's tag. One row is drawn highlighted in ThemeManager's accent
 * color. The others are white on black when themeChanged is set and black on white otherwise, with
 * the row background left transparent when the drawer is transparent. setSelectedPosition redraws
 * the list, while setData only swaps the arrays.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tools.applock.R;

import app.settings.ThemeManager;

public class DrawerListAdapter extends BaseAdapter {

    /**
     * Zero-based index of the highlighted row; row 0 until a selection is set.
     */
    private int selectedPosition = 0;
    private Context context;
    /**
     * Read by the same index as titles, so icons needs at least as many entries as titles, which
     * alone sets the count.
     */
    private String[] titles;
    private int[] icons;
    private boolean transparentBackground;

    private class DrawerViewHolder {

        TextView titleView;
        ImageView iconView;

        public DrawerViewHolder(View rootView) {

            titleView = rootView.findViewById(R.id.title);
            this.iconView = rootView.findViewById(R.id.albumart);
        }
    }

    public DrawerListAdapter(Context context, String[] titles, int[] icons, boolean drawerTransparent) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.transparentBackground = drawerTransparent;
    }

    /**
     * Does not notify the list, so new arrays appear only after notifyDataSetChanged or the next
     * setSelectedPosition.
     */
    public void setData(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public void setSelectedPosition(int position) {
        // Takes a one-based position: passing 3 highlights row 2, and passing 0 stores -1, which
        // highlights no row.
        this.selectedPosition = position - 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int index) {
        return titles[index];
    }

    @Override
    public long getItemId(int index) {
        // Position doubles as the id, so ids are not stable when the arrays change.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        DrawerViewHolder holder;
        // check if view is null then inflate
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
            holder = new DrawerViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view already carries the holder set when it was inflated, so no view
            // lookups repeat.
            holder = (DrawerViewHolder) view.getTag();
        }
        String title = titles[index];
        int iconRes = icons[index];
        // Each branch sets text color, icon tint and background, because a recycled view keeps
        // whatever the row it last showed left there.
        if(index == selectedPosition) {
            view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_little));
            holder.titleView.setTextColor(ThemeManager.getInstance().getAccentColor());
            holder.iconView.setColorFilter(new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        } else if(ThemeManager.getInstance().themeChanged) {
            int color = ContextCompat.getColor(context, R.color.white);
            holder.titleView.setTextColor(color);
            if(!transparentBackground)
                view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            else
                view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
            holder.iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else {
            int color = ContextCompat.getColor(context, R.color.black);
            holder.titleView.setTextColor(color);
            holder.iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            if (!transparentBackground)
                view.findViewById(R.id.rl_container).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            else
                view.findViewById(R.id.rl_container).setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleView.setText(title);
        holder.iconView.setImageResource(iconRes);
        return view;
    }
}
