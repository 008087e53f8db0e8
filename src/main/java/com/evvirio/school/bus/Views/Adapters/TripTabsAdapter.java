/*
 * Supplies a pager with exactly two TripFragment pages, morning at position 0 and afternoon
 * otherwise. Each fragment gets its trip through setTrip, which puts it in the arguments bundle
 * that the fragment reads in onCreateView. Tab titles use the morning and afternoon strings; the
 * trip value uses morning_option and afternoon_option.
 */
package com.evvirio.school.bus.Views.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvirio.school.bus.R;
import com.evvirio.school.bus.Views.Fragments.TripFragment;

public class TripTabsAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public TripTabsAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        mContext = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            TripFragment fragment = new TripFragment();
            // TripFragment compares the value set here with the literal "afternoon" to decide
            // whether to hide its attendance button.
            fragment.setTrip(mContext.getString(R.string.morning_option));
            return fragment;
        } else {
            TripFragment fragment = new TripFragment();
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
        return 2;
    }
}
