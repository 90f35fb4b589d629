/*
 * Fragments and titles are kept in two parallel lists that AddFragment fills together, so index n
 * of one always matches index n of the other. All fragments should be added before the pager first
 * asks for its count, since positions index the lists directly.
 */
package com.belvozo.sahibpunjabiradio.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter behind HomeActivity's tabs: one fragment and one title per AddFragment call, in
 * the order they were added.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * The context is not used; only the fragment manager is passed on.
     */
    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public void AddFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the added range throws IndexOutOfBoundsException from the list.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
