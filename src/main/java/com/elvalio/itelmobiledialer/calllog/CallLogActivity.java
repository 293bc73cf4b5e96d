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

/**
 * Shows the call log in two tabs, all calls and missed calls, each paired with a pager page. Tabs
 * and pages are built in the same order, so a position passed between the tab strip and the pager
 * in the callbacks below points at the matching list. Keep both orders in step.
 */
public class CallLogActivity extends BaseActivity implements View.OnClickListener, ViewPager.e, TabLayout.c {
    private final String logTag = "CallLogActivity";
    Toolbar toolbar;
    TabLayout tabLayout;
    TabLayout.f allTab;
    TabLayout.f missedTab;
    TextView allTabLabel;
    TextView missedTabLabel;
    ViewPager viewPager;
    ContactsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            ActivityUtil.prepareActivity(this);
            setContentView(R.layout.calllog_activity_layout);

            // Use the toolbar as the action bar of this activity.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            a(toolbar);
            ActionBar actionBar = a();
            if (actionBar != null) {
                actionBar.a();
                actionBar.a(getString(R.string.call_history));
            }

            tabLayout = (TabLayout) findViewById(R.id.tabLayout);

            allTab = tabLayout.b();
            allTab.a(R.layout.badge_tab_layout);

            missedTab = tabLayout.b();
            missedTab.a(R.layout.badge_tab_layout);

            tabLayout.a(allTab);
            tabLayout.a(missedTab);

            // Both tabs inflate the same badge layout, so each label must be looked up inside its
            // own tab's view.
            allTabLabel = (TextView) allTab.a().findViewById(R.id.tvTabLabel);
            allTabLabel.setText(getString(R.string.all));

            missedTabLabel = (TextView) missedTab.a().findViewById(R.id.tvTabLabel);
            missedTabLabel.setText(getString(R.string.missed));

            // No counts are shown, so both badges stay hidden.
            allTab.a().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
            missedTab.a().findViewById(R.id.tvTabBadge).setVisibility(View.GONE);
            tabLayout.a();

            tabLayout.a(this);

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());

            // The local is reused for the second fragment. The adding order here decides which
            // page each list gets.
            CallLogFragment frame = CallLogFragment.newInstance(CallLogFragment.CallLogType.all);
            pagerAdapter.addFragment(frame);

            frame = CallLogFragment.newInstance(CallLogFragment.CallLogType.missed);
            pagerAdapter.addFragment(frame);

            viewPager.c();
            viewPager.a(pagerAdapter);
            viewPager.a(this);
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
    public void a(int position, float positionOffset) {

    }

    @Override
    public void a(int position) {
        tabLayout.a(position).e();
    }

    @Override
    public void b(int state) {

    }

    @Override
    public void a(TabLayout.f tab) {
        viewPager.c(tab.c());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back does not finish this activity. It hands control to the dialer and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Parent in CallLog is RootActivity
            ((RootActivity) getParent()).showDialer();
            return true;
        }

        // Other keys return false without calling super, so the default key handling never runs.
        return false;
    }

}
