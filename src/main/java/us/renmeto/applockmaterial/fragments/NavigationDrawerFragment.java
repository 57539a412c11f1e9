/*
 * Supplies the app's drawer: the drawer layout from the host activity, titles from
 * R.array.drawer_array, a fixed three-icon set and a header image above the list. The header's
 * background takes the theme's primary colour when the list is configured and again on every item
 * selection, so a colour change shows up the next time an item is picked.
 */
package us.renmeto.applockmaterial.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tools.applock.R;

import app.settings.ThemeManager;

public class NavigationDrawerFragment
        extends app.ui.base.NavigationDrawerFragment
         {

    /**
     * Set in configureListView; onItemSelected assumes it already exists.
     */
    private ImageView headerImage;

    @Override
    protected DrawerLayout getDrawerLayout() {
        // The view is looked up by id in the host activity, so that activity's layout must contain
        // drawer_layout.
        return getActivity().findViewById(R.id.drawer_layout);
    }

    @Override protected String[] getItemTitles() {
        return getActivity().getResources().getStringArray(R.array.drawer_array);
    }

    /**
     * There must be one icon per entry of R.array.drawer_array, in the same order. Only the first
     * icon changes with themeChanged.
     */
    @Override
    protected int[] getItemIcons() {
        if (ThemeManager.getInstance().themeChanged) {
            return new int[]{R.drawable.ic_settings_light, R.drawable.ic_share_white, R.drawable.ic_feedback_white_24dp};
        } else {
            return new int[]{R.drawable.ic_menu_settings, R.drawable.ic_share_white, R.drawable.ic_feedback_white_24dp};
        }
    }

    @Override protected boolean isTintEnabled() {
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return -1;
    }
    @Override
    public void onItemSelected(int position) {
        headerImage.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
    }

    @Override protected void configureListView(ListView listView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with the list as its parent for layout parameters but not attached, because
        // addHeaderView attaches it.
        View header = inflater.inflate(R.layout.navigation_view_header, listView, false);
        headerImage = header.findViewById(R.id.albumart);
        headerImage.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        listView.addHeaderView(header);
    }
}
