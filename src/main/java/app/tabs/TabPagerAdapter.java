package app.tabs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPagerTabFragment. Each tab is a fragment class, an id and a title; the page
 * fragments are created on demand in the host fragment's child FragmentManager.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final AppCompatActivity activity;
    private final Fragment host;
    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(AppCompatActivity activity, Fragment host) {
        super(host.getChildFragmentManager());
        this.activity = activity;
        this.host = host;
    }

    /**
     * Appends a page; call notifyDataSetChanged if the adapter is already attached to a pager.
     */
    public void addTab(Class<? extends Fragment> fragmentClass, int id, String title) {
        fragmentClasses.add(fragmentClass);
        ids.add(id);
        titles.add(title);
    }

    /**
     * The position of the tab added with id, or -1 when there is none.
     */
    public int positionForId(int id) {
        return ids.indexOf(id);
    }

    @Override
    public Fragment getItem(int position) {
        return host.getChildFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), fragmentClasses.get(position).getName());
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
