/*
 * Feeds a ViewPager from a ready list of fragments and a parallel array of titles; the page count
 * comes from the list alone.
 */
package pereira.agnaldo.wallpaperchanger.component;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import pereira.agnaldo.wallpaperchanger.activity.fragment.BaseFragment;

/**
 * Pages of given fragments, with one title each.
 */
public class CustomViewPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;
    /**
     * Titles are read at the same position as the fragments, so the array needs at least as many
     * entries as the list, or getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    private final ArrayList<BaseFragment> fragments;

    public CustomViewPagerAdapter(FragmentManager fragmentManager, String[] titles, ArrayList<BaseFragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
