/*
 * Sets up a two-tab pager (privacy and protect) opened on the first tab, and shows a banner ad
 * unless the stored "proversion" flag is true. findViews creates and loads the banner only in that
 * non-pro case, so the banner field stays null otherwise and every lifecycle hook checks it before
 * acting. The banner is stopped on pause and destroy, and on resume it is resumed with the same
 * two ad unit strings and the current theme state and accent color.
 */
package us.renmeto.applockmaterial.fragments;

import com.common.admobadlib.BannerAdView;
import com.tools.applock.R;

import app.lock.applist.PreferenceStore;
import app.ui.base.ViewPagerTabFragment;
import app.settings.ThemeManager;
import app.tabs.TabPagerAdapter;

public class AdTabsFragment extends ViewPagerTabFragment {
	private BannerAdView bannerAdView;

	@Override
	protected int getInitialTab() {
		// Index 0 is the privacy tab, the first one added in initPagerAdapter.
		return 0;
	}

	@Override
	protected void findViews() {
		super.findViews();
		// The flag defaults to false when absent, so a store without it shows the banner.
		if (!PreferenceStore.getStore(this.activity).getBoolean("proversion", Boolean.FALSE)) {
			this.bannerAdView = (BannerAdView) this.rootView.findViewById(R.id.ad);
			BannerAdView bannerAdView = this.bannerAdView;
			bannerAdView.loadAd(this.rootView.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1", "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2", ThemeManager.getInstance().themeChanged, ThemeManager.getInstance().getAccentColor());
		}
	}

	@Override
	public void onDestroy() {
		BannerAdView bannerAdView = this.bannerAdView;
		if (bannerAdView != null) {
            bannerAdView.stopAd();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		BannerAdView bannerAdView = this.bannerAdView;
		if (bannerAdView != null) {
            bannerAdView.stopAd();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		BannerAdView bannerAdView = this.bannerAdView;
		if (bannerAdView != null) {
            bannerAdView.resumeAd(this.rootView.getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1", "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2", ThemeManager.getInstance().themeChanged, ThemeManager.getInstance().getAccentColor());
		}
		super.onResume();
	}

	@Override
	protected void initPagerAdapter(TabPagerAdapter tabPagerAdapter) {
		tabPagerAdapter.addTab(HomeFragment.class, 0, this.getActivity().getString(R.string.privacy));
		tabPagerAdapter.addTab(LockSettingsFragment.class, 1, this.getActivity().getString(R.string.protect));
	}
}
