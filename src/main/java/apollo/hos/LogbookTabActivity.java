/*
 * Holds the shown day and the active driver for a two-tab ViewPager, and the tab fragments read
 * both back through the public getters. lastDate is midnight of the shown day in the driver's time
 * zone. The arrows move it by whole days, never past the current time, and then ask each attached
 * fragment to reload. The fragment fields track the instances the pager actually attaches, so
 * refreshes reach the fragments on screen. PagingViewPager lets code switch swiping off.
 */
package apollo.hos;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.fragments.LogBookFragment;
import apollo.hos.fragments.LogBookNewFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;

import utils.MyActivity;
import utils.MySingleton;

/**
 * The logbook of the active driver, one day at a time: the day's chart with its events (where the
 * driver edits them) and the day's graph, as two tabs. The arrows move the day; both tabs read the
 * day and the driver from here.
 */
public class LogbookTabActivity extends MyActivity {

    private Driver activeDriver;
    private GregorianCalendar lastDate;
    private PagingViewPager mViewPager;
    private AppBarLayout appBarLayout;
    private TextView tvDate;
    private ImageView ivNextDay;
    private SimpleDateFormat dateFormat;
    private LogBookNewFragment logBookNewFragment;
    private LogBookFragment logBookFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_tab_logbook);
        setTitle(getString(R.string.a_logbook));

        TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        dateFormat = new SimpleDateFormat("EEE, yyyy-MM-dd", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        // Zeroing the time fields makes lastDate the start of today in the driver's zone, so
        // adding days moves from one midnight to the next.
        lastDate = new GregorianCalendar(timeZone);
        lastDate.set(Calendar.HOUR_OF_DAY, 0);
        lastDate.set(Calendar.MINUTE, 0);
        lastDate.set(Calendar.SECOND, 0);
        lastDate.set(Calendar.MILLISECOND, 0);

        appBarLayout = findViewById(R.id.appbar);
        tvDate = findViewById(R.id.tvDate);
        ivNextDay = findViewById(R.id.ivNextDay);
        mViewPager = findViewById(R.id.container);
        TabLayout tabLayout = findViewById(R.id.tabs);

        logBookNewFragment = LogBookNewFragment.newInstance();
        logBookFragment = LogBookFragment.newInstance();
        // With this behaviour only the visible tab reaches the resumed state; the other tab stops
        // at started.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? logBookNewFragment : logBookFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // When the FragmentManager already holds a fragment for this position, as after a
                // recreation, super returns that one rather than the new instance from getItem.
                // Storing it here lets changeDay refresh the fragment actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    logBookNewFragment = (LogBookNewFragment) fragment;
                } else {
                    logBookFragment = (LogBookFragment) fragment;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.a_logbook : R.string.a_graph);
            }
        });
        tabLayout.setupWithViewPager(mViewPager);

        findViewById(R.id.ivPreviousDay).setOnClickListener(v -> changeDay(-1));
        ivNextDay.setOnClickListener(v -> changeDay(1));
        showDate();
    }

    private void changeDay(int days) {
        // The move is tried on a clone, so lastDate is left untouched when the move is rejected.
        GregorianCalendar day = (GregorianCalendar) lastDate.clone();
        day.add(Calendar.DATE, days);
        // No day after today can be shown.
        if (day.getTimeInMillis() > System.currentTimeMillis()) {
            return;
        }
        lastDate = day;
        showDate();
        // A fragment the pager has not attached yet is skipped.
        if (logBookNewFragment.isAdded()) {
            logBookNewFragment.refreshData();
        }
        // The graph tab must also have its view before it is refreshed, while the logbook tab is
        // only checked for being added.
        if (logBookFragment.isAdded() && logBookFragment.getView() != null) {
            logBookFragment.refreshData();
        }
    }

    private void showDate() {
        tvDate.setText(dateFormat.format(lastDate.getTime()));
        GregorianCalendar next = (GregorianCalendar) lastDate.clone();
        next.add(Calendar.DATE, 1);
        // The next-day arrow hides while keeping its space whenever the following midnight is
        // still ahead of now. This matches the limit in changeDay.
        ivNextDay.setVisibility(next.getTimeInMillis() > System.currentTimeMillis() ? View.INVISIBLE : View.VISIBLE);
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    public GregorianCalendar getLastDate() {
        return lastDate;
    }

    public PagingViewPager getmViewPager() {
        return mViewPager;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /**
     * A ViewPager whose swiping can be turned off, so drags on the logbook chart while editing
     * are not taken as page changes.
     */
    public static class PagingViewPager extends ViewPager {
        /**
         * It starts enabled, so the pager swipes normally until setPagingEnabled(false) is called.
         */
        private boolean pagingEnabled = true;

        public PagingViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setPagingEnabled(boolean pagingEnabled) {
            this.pagingEnabled = pagingEnabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // With paging off, both methods return false, so the pager neither intercepts its
            // children's touches nor scrolls, and drags reach the child views.
            return pagingEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return pagingEnabled && super.onTouchEvent(event);
        }
    }
}
