/*
 * Supplies a pager with exactly two AttendanceFragment pages, morning at position 0 and afternoon
 * at every other position. Each page is built fresh and given its trip through setTrip, which
 * stores it in the fragment's arguments. Page titles come from the morning and afternoon strings,
 * while the trip value passed to the fragment comes from the separate morning_option and
 * afternoon_option strings.
 */
package com.evvirio.school.bus.Views.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvirio.school.bus.R;
import com.evvirio.school.bus.Views.Fragments.AttendanceFragment;

public class AttendanceTabsAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public AttendanceTabsAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        mContext = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls to the afternoon branch; with a count of 2, only
        // position 1 reaches it.
        if (position == 0) {
            AttendanceFragment fragment = new AttendanceFragment();
            fragment.setTrip(mContext.getString(R.string.morning_option));
            return fragment;
        } else {
            AttendanceFragment fragment = new AttendanceFragment();
            fragment.setTrip(mContext.getString(R.string.afternoon_option));
            return fragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        if (position == 0) {
            return mContext.getString(R.string.morning);
        } else {
            return mContext.getString(R.string.afternoon);
        }
    }

    @Override
    public int getCount() {
        // Two pages, matching the two branches of getItem and getPageTitle.
        return 2;
    }
}
