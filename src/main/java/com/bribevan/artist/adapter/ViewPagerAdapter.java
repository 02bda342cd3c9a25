/*
 * Supplies a ViewPager with fragment pages and their tab titles, kept in two lists filled side by
 * side by addFragment.
 */
package com.bribevan.artist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages in the order they were added; each page's title is the one given with it.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i here and in arrTitle belong to the same page. addFragment is the only place either
     * list grows, so they stay the same length.
     */
    ArrayList<Fragment> arrFragment = new ArrayList<>();
    ArrayList<String> arrTitle = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        arrFragment.add(fragment);
        arrTitle.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return arrFragment.get(position);
    }

    @Override
    public int getCount() {
        return arrFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arrTitle.get(position);
    }
}
