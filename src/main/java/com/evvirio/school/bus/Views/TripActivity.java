/*
 * Shows the trip screens as tabs over a ViewPager whose pages come from TripTabsAdapter.
 */
package com.evvirio.school.bus.Views;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.evvirio.school.bus.R;
import com.evvirio.school.bus.Views.Adapters.TripTabsAdapter;

/**
 * The launcher: one map tab per trip, Morning and Afternoon.
 */
public class TripActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // setupWithViewPager takes one tab per adapter page and its title from the adapter's
        // getPageTitle.
        viewPager.setAdapter(new TripTabsAdapter(this, getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
