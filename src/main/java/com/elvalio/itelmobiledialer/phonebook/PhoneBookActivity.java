/*
 * Hosts the contacts screen: a toolbar, a two-tab TabLayout and a ViewPager whose pages are
 * ContactsFragment instances for all contacts and for favorites. Tabs and pages are kept in step
 * both ways, because selecting a page selects the tab at the same position and selecting a tab
 * moves the pager there, so the tab order must match the order the fragments are added. Back
 * presses are passed to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvalio.itelmobiledialer.customview.ContactsPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.speed.rocket.R;

public class PhoneBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
	Toolbar toolbar;
	TabLayout tabLayout;
	ViewPager viewPager;
	ContactsPagerAdapter pagerAdapter;
	TabLayout.Tab allTab, favoriteTab;
	TextView allTabLabel, favoriteTabLabel;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.applyTheme(this);
		setContentView(R.layout.phonebook_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.show();
			actionBar.setTitle(getString(R.string.contacts));
		}

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		allTab = tabLayout.newTab();
		// Both tabs use the badge tab layout; their labels are set below and their badges hidden.
		allTab.setCustomView(R.layout.badge_tab_layout);
		favoriteTab = tabLayout.newTab();
		favoriteTab.setCustomView(R.layout.badge_tab_layout);
		tabLayout.addTab(allTab);
		tabLayout.addTab(favoriteTab);
		allTabLabel = (TextView) allTab.getCustomView().findViewById(R.id.tvTabLabel);
		allTabLabel.setText(getString(R.string.all));
		favoriteTabLabel = (TextView) favoriteTab.getCustomView().findViewById(R.id.tvTabLabel);
		favoriteTabLabel.setText(getString(R.string.favourites));
		allTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
		favoriteTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
		// Clearing existing listeners before adding this one leaves the activity as the only tab
		// listener; the pager gets the same treatment below.
		tabLayout.clearOnTabSelectedListeners();
		tabLayout.addOnTabSelectedListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
		// Page 0 is all contacts and page 1 is favorites, matching the tab order above.
		pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.all));
		pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.favorite));
		viewPager.clearOnPageChangeListeners();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {}

	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {}

	@Override
	public void onPageSelected(final int position) {
		final TabLayout.Tab tab = tabLayout.getTabAt(position);
		// Selecting the tab triggers onTabSelected, which sets the pager to the page it already
		// shows.
		tab.select();
	}

	@Override
	public void onTabSelected(final TabLayout.Tab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(final TabLayout.Tab tab) {}

	@Override
	public void onTabReselected(final TabLayout.Tab tab) {}

	@Override
	public void onBackPressed() {
		// The cast requires this activity to be embedded in a RootActivity, which handles back
		// instead of this activity finishing.
		final RootActivity rootActivity = (RootActivity) getParent();
		rootActivity.handleBack();
	}
}
