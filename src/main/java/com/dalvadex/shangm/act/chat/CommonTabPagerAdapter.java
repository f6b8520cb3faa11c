package com.dalvadex.shangm.act.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages of the live room. The host builds each page through TabPagerListener.getFragment;
 * the titles are the tab texts, one per page.
 */
public class CommonTabPagerAdapter extends FragmentPagerAdapter {

    private int count;
    private List<String> titles;
    private TabPagerListener listener;

    public CommonTabPagerAdapter(FragmentManager fm, int count, List<String> titles, TabPagerListener listener) {
        super(fm);
        this.count = count;
        this.titles = titles;
        this.listener = listener;
    }

    public void setListener(TabPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return listener.getFragment(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public interface TabPagerListener {
        Fragment getFragment(int position);
    }
}
