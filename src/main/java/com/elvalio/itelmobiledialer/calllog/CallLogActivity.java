/*
 * Builds a call history screen with two tabs, All and Missed, each backed by a CallLogFragment
 * page in a ViewPager. The tab strip and the pager drive each other through the listener callbacks
 * this activity implements: picking a tab moves the pager, and swiping the pager selects the
 * matching tab. The back key is redirected to the parent RootActivity, which shows the dialer.
 * onResume reports to ActivityTracker before the framework resume runs.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvalio.itelmobiledialer.customview.ContactsPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.speed.rocket.R;

public class CallLogActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private final String logTag = "CallLogActivity";
    Toolbar toolbar;
    TabLayout tabLayout;
    TabLayout.Tab allTab;
    TabLayout.Tab missedTab;
    TextView allTabLabel;
    TextView missedTabLabel;
    ViewPager viewPager;
    ContactsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // The theme is applied before setContentView so that the inflated layout picks it up;
            // applying it afterwards would leave existing views styled with the old theme.
            ActivityUtil.applyTheme(this);
            setContentView(R.layout.calllog_activity_layout);

            // Use the toolbar as the action bar of this activity.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                actionBar.setTitle(getString(R.string.call_history));
            }

            tabLayout = (TabLayout) findViewById(R.id.tabLayout);

            // Both tabs reuse one badge layout, so each label and badge is found inside that tab's
            // own custom view rather than through the activity.
            allTab = tabLayout.newTab();
            allTab.setCustomView(R.layout.badge_tab_layout);

            missedTab = tabLayout.newTab();
            missedTab.setCustomView(R.layout.badge_tab_layout);

            // Tab order must match the order fragments are added to pagerAdapter below, because
            // tab position and page position are used interchangeably: position 0 is All and
            // position 1 is Missed.
            tabLayout.addTab(allTab);
            tabLayout.addTab(missedTab);

            allTabLabel = (TextView) allTab.getCustomView().findViewById(R.id.tvTabLabel);
            allTabLabel.setText(getString(R.string.all));

            missedTabLabel = (TextView) missedTab.getCustomView().findViewById(R.id.tvTabLabel);
            missedTabLabel.setText(getString(R.string.missed));

            allTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
            missedTab.getCustomView().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
            // Any earlier listeners are cleared first, so this activity is the only tab listener
            // and a selection is handled once.
            tabLayout.clearOnTabSelectedListeners();

            tabLayout.addOnTabSelectedListener(this);

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());

            CallLogFragment fragment = CallLogFragment.newInstance(CallLogFragment.CallLogType.all);
            pagerAdapter.addFragment(fragment);

            fragment = CallLogFragment.newInstance(CallLogFragment.CallLogType.missed);
            pagerAdapter.addFragment(fragment);

            // As with the tabs, old page listeners are cleared so the pager reports only to this
            // activity.
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
}

    @Override
    protected void onResume() {
        ActivityTracker.getInstance(this).onActivityResumed();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with a swipe; the onTabSelected this triggers asks for the
        // page that is already current.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map directly to page indices, for example tapping Missed (position 1)
        // shows the missed-calls fragment.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and returns true; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Parent in CallLog is RootActivity
            ((RootActivity) getParent()).showDialer();
            return true;
        }

        return false;
    }

}
