/*
 * Backs a list that mixes app rows with section headers, using two view types. The header
 * positions come from setSections, header labels from the section list, and each header position
 * is mapped back to an app index by getItem. Tapping a row or its lock button flips the app's
 * favorite flag, but only if usage access has been granted. The lock then spins and its icon
 * changes, and the owner listener is notified. A Filter narrows the list by app name against a
 * full snapshot kept on first use, and bulk methods lock, unlock or sort every item currently in
 * the list.
 */
package us.renmeto.applockmaterial.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tools.applock.R;

import app.adapter.ObjectListAdapter;
import app.adapter.ObjectListAdapter.HeaderViewHolder;
import app.adapter.ObjectListAdapter.ItemViewHolder;
import us.renmeto.applockmaterial.image.ImageLoader;
import app.settings.ThemeManager;

import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.listener.ItemListener;
import us.renmeto.applockmaterial.models.AppItem;
import us.renmeto.applockmaterial.models.PackageRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListAdapter
        extends ObjectListAdapter<AppItem, ItemListener, PackageRef> implements Filterable {

    /**
     * Shared loader from ImageLoader.getInstance, used to set each row's icon.
     */
    protected final ImageLoader imageLoader;

    public AppListAdapter(AppCompatActivity activity, ItemListener listener, int layoutId) {
        super(listener, layoutId);
        this.imageLoader = ImageLoader.getInstance(activity);
        this.imageLoader.setIconMode(0);
    }

    /**
     * Without usage access, shows the access dialog and returns without changing anything.
     * Otherwise it flips favorite at once, picks the forward or reverse rotation based on the new
     * state, and swaps the icon only when the animation ends. Last, it calls the owner's onStop
     * and then onStarted.
     */
    private void toggleLock(AppItem item, ImageButton imageButton) {
        if (!Navigator.hasUsageAccess(imageButton.getContext())) {
            Navigator.showUsageAccessDialog(imageButton.getContext());
            return;
        }

        item.favorite = !item.favorite;

        Animation animation = null;
        if (item.favorite)
            animation = AnimationUtils.loadAnimation(imageButton.getContext(), R.anim.rotate);
        else
            animation = AnimationUtils.loadAnimation(imageButton.getContext(), R.anim.rotate_reverse);

        animation.setRepeatCount(0); // it can be any number or INFINITE
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Locked rows get the white lock icon tinted with the accent colour. Unlocked rows
                // get a white or black open-lock icon, chosen by ThemeManager.themeChanged, and no
                // tint. getAppView uses the same rules for rows that are not animating.
                if (item.favorite) {
                    imageButton.setImageResource(R.drawable.ic_lock_white_24dp);
                    imageButton.setColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY);
                } else {
                    if (ThemeManager.getInstance().themeChanged) {
                        imageButton.setImageResource(R.drawable.ic_lock_open_white_24dp);
                    } else {
                        imageButton.setImageResource(R.drawable.ic_lock_open_black_24dp);
                    }
                    imageButton.clearColorFilter();
                }
            }
        });
        imageButton.startAnimation(animation);

        if (owner != null) {
            owner.onStop();
            owner.onStarted();
        }
    }

    /**
     * Uses the view-holder pattern: views are found once per inflated row and kept in its tag. The
     * click listeners are set again on every call, because a recycled row may now show a different
     * position.
     */
    private View getAppView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.mode, parent, false);
            holder = new ItemViewHolder();
            holder.title = convertView.findViewById(R.id.app_name);
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.subtitle = convertView.findViewById(R.id.app_size);
            holder.secondaryButton = convertView.findViewById(R.id.img_lock);
            holder.primaryButton = convertView.findViewById(R.id.optionbutton);
            // The option button is hidden but still takes up space, and its listener below is
            // still set.
            holder.primaryButton.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final AppItem item = this.getItem(position);
        final ItemViewHolder itemHolder = holder;
        holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLock(item, itemHolder.secondaryButton);
            }
        });

        // Sets the lock icon from the item's current state, so a recycled row never keeps the
        // previous app's icon.
        if (item.favorite) {
            holder.secondaryButton.setImageResource(R.drawable.ic_lock_white_24dp);
            holder.secondaryButton.setColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            if (ThemeManager.getInstance().themeChanged) {
                holder.secondaryButton.setImageResource(R.drawable.ic_lock_open_white_24dp);
            } else {
                holder.secondaryButton.setImageResource(R.drawable.ic_lock_open_black_24dp);
            }
            holder.secondaryButton.clearColorFilter();
        }

        // The row click fetches the item again through getItem(position) instead of using the
        // captured one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppItem item = getItem(position);
                toggleLock(item, itemHolder.secondaryButton);
            }
        });

        holder.title.setText(item.name);
        holder.subtitle.setText((item.packageName));

        // Passes the position as both index arguments to the owner's item action.
        holder.primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (owner != null) {
                    owner.onItemAction(view, position, position);
                }
            }
        });
        if (this.imageLoader != null) {
            // Icons are loaded by the key "app:" plus the item's displayName.
            String key = "app:" + item.displayName;
            this.imageLoader.load(key, holder.icon);
        }
        return convertView;
    }

    /**
     * Marks every item in the current list as favorite and redraws the list. After filtering, this
     * covers only the visible matches.
     */
    public void lockAll() {
        for (AppItem item : items) {
            item.favorite = Boolean.TRUE;
        }
        notifyDataSetChanged();
    }

    /**
     * Like lockAll, but skips items whose hidden flag is set.
     */
    public void lockUnprotectedApps() {
        for (AppItem item : items) {
            if (!item.hidden)
                item.favorite = Boolean.TRUE;
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Filtering runs on the Filter's worker thread; publishResults then swaps the adapter's
        // list on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                items = (List<AppItem>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<AppItem> FilteredArrList = new ArrayList<AppItem>();

                // The snapshot is taken once, from the unfiltered list, so later queries always
                // search the full set and not the last result.
                if (cachedItems == null) {
                    cachedItems = new ArrayList<AppItem>(items);
                }

                /************
                 *
                 *  如果约束(CharSequence，即用户输入的过滤搜索)为null
                 *如果长度== 0，则不进行过滤，
                 *返回原始列表。并且不区分大小写
                 *
                 ************/
                if (charSequence == null || charSequence.length() == 0) {

                    // An empty query gives back the snapshot itself, so the original list is
                    // restored.
                    results.count = cachedItems.size();
                    results.values = cachedItems;
                } else {
                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < cachedItems.size(); i++) {
                        AppItem app = cachedItems.get(i);
                        // This is a case-insensitive substring match on name, so "map" matches
                        // "Photo Map".
                        if (app.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            FilteredArrList.add(app);
                        }
                    }

                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    /**
     * Two types (apps 0, headers 1) mean a recycled view always holds the matching holder type in
     * its tag.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSection = extraPositions.contains(position);
        if (isSection) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * App positions are handed to getAppView. Header rows take their label from the section list,
     * using the switch to turn positions 0, 4 and 8 into indexes 0, 1 and 2; any other header
     * position is used as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isSection = extraPositions.contains(position);
        if (!isSection) {
            return getAppView(position, convertView, parent);
        }
        if (!isSection) {
            return convertView;
        }
        HeaderViewHolder holder;
        if (convertView == null) {
            if (ThemeManager.getInstance().themeChanged) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.section_header_item, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.section_header_item_light, parent, false);
            }

            holder = new HeaderViewHolder();
            holder.label = convertView.findViewById(R.id.txt_section_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        switch (position) {
            case 0:
                position = 0;
                break;
            case 4:
                position = 1;
                break;
            case 8:
                position = 2;
                break;
        }

        String label = extraItems.get(position).name;
        holder.label.setText(label);

        return convertView;
    }

    /**
     * Turns a list position into an item index by removing the fixed header slots at 0, 4 and 8.
     * Positions 1–3 map to 0–2, 5–7 to 3–5, and 9 and up subtract 3, so 9 maps to 6. The result is
     * then clamped: a negative index becomes 0, and with 5 items, position 12 maps to 9 and then
     * to the last index, 4.
     */
    @Override
    public AppItem getItem(int position) {
        if (position > 0 && position < 4)
            position--;
        else if (position > 4 && position < 8)
            position -= 2;
        else if (position > 8)
            position -= 3;
        if (position < 0) {
            position = 0;
        } else {
            List<AppItem> items = this.items;
            int count = items != null ? items.size() : 0;
            if (position >= count) {
                position = (this.items != null ? this.items.size() : 0) - 1;
            }
        }

        return items.get(position);
    }

    /**
     * Keeps the given lists without copying them. The positions decide which rows are headers; the
     * section names supply their labels.
     */
    public void setSections(ArrayList<PackageRef> sections, ArrayList<Integer> sectionPositions) {
        this.extraItems = sections;
        this.extraPositions = sectionPositions;
    }

    /**
     * Passes the flag unchanged to the loader's setPaused.
     */
    public void setImageCacheEnabled(boolean enabled) {
        if (this.imageLoader != null) {
            this.imageLoader.setPaused(enabled);
        }
    }

    /**
     * Sorts the current list in place and redraws; does nothing while the list is null.
     */
    public void sortApps(Comparator<AppItem> comparator) {
        if (this.items != null) {
            Collections.sort(this.items, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears favorite on every item in the current list and redraws.
     */
    public void unlockAll() {
        for (AppItem item : items) {
            item.favorite = Boolean.FALSE;
        }
        notifyDataSetChanged();
    }
}
