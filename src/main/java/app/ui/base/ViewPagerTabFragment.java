/*
 * Base for a tabbed screen over a ViewPager. It inflates a tab layout, lets the subclass fill a
 * TabPagerAdapter, links the tabs to the pages, and opens on the page stored as the default in
 * AppPreferences. Setup runs once: from onCreateView when an activity is already available,
 * otherwise from onActivityCreated, guarded by the cached activity. lastTab is updated by page and
 * tab events and saved as last_used_tab in onDestroy. Tab colours follow ThemeManager's primary
 * and accent colours.
 */
package app.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tools.applock.R;

import app.settings.AppPreferences;
import app.settings.ThemeManager;
import app.tabs.TabPagerAdapter;

public abstract class ViewPagerTabFragment extends Fragment
        implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    protected AppCompatActivity activity;
    protected View rootView;
    private ViewPager viewPager;
    protected TabLayout tabLayout;
    protected View divider;

    private TabPagerAdapter pagerAdapter;

    /**
     * Starts at 7 and is saved as-is in onDestroy if no page or tab event changes it.
     */
    private int lastTab = 7;

    protected abstract void initPagerAdapter(TabPagerAdapter adapter);

    protected int getInitialTab() {
        int savedTab = AppPreferences.getInstance(activity).getDefaultPage();
        // Converts the stored page id to a pager position through the adapter, so the adapter must
        // already be filled by initPagerAdapter.
        return pagerAdapter.positionForId(savedTab);
    }

    protected void findViews() {
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Fixed mode with fill gravity splits the bar width evenly among the tabs.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        divider = rootView.findViewById(R.id.line);
        // Runs last because applyTheme reads both tabLayout and divider, which are set just above.
        applyTheme();
    }

    private void setupViewPager() {
        findViews();
        pagerAdapter = new TabPagerAdapter(activity, this);
        initPagerAdapter(pagerAdapter);
        viewPager.setAdapter(pagerAdapter);

        if (pagerAdapter.getCount() > 0) {
            // Keeps every page alive off screen: with 4 pages the limit is 3. The count check
            // avoids a limit of -1 when there are no pages.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        }
        viewPager.addOnPageChangeListener(this);
        tabLayout.addOnTabSelectedListener(this);
        // Builds the tabs from the adapter's pages, so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        int initialTab = getInitialTab();
        if (pagerAdapter.getCount() > 0) {
            // Skipped when there are no pages, since there is no item to select.
            viewPager.setCurrentItem(initialTab);
        }
    }

    public void applyTheme() {
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
            // Unselected tabs use the translucent white colour and the selected tab plain white;
            // the colour lookup needs activity to be set.
            tabLayout.setTabTextColors(ContextCompat.getColor(activity, R.color.transparent_white), Color.WHITE);
            divider.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());

            tabLayout.setSelectedTabIndicatorColor(ThemeManager.getInstance().getAccentColor());
        }
    }

    public void setIndicatorColor(int color) {
        // tabLayout is set only inside setupViewPager, so this must not be called before setup.
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page selection, tab reselection and tab unselection all write lastTab, so it holds
        // whichever of these fired last.
        lastTab = position;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        lastTab = tab.getPosition();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs setup only when onCreateView found no activity, so the pager is built once.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_viewpager_tab, container, false);
        // The theme flag chooses a black or white page background.
        if (ThemeManager.getInstance().themeChanged) {
            rootView.setBackgroundResource(R.color.black);
        } else {
            rootView.setBackgroundResource(R.color.white);
        }

        if (getActivity() != null) {
            activity = (AppCompatActivity) getActivity();
            setupViewPager();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Saves lastTab on destroy; the start page is taken from getDefaultPage, not from this
        // value.
        AppPreferences.getInstance(activity)
                .putInt("last_used_tab", lastTab);
        super.onDestroy();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        lastTab = tab.getPosition();
    }
}
