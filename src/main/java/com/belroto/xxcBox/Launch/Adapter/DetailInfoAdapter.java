/*
 * Supplies the pages of a ViewPager from a list of FragmentInfo, where each entry names a fragment
 * class and may carry a bundle. getCount follows the list's size, with no pages for a null list.
 * getItem builds the fragment for a position by its class name. Before that it trims an
 * insertion-ordered map keyed by that name to fewer than maxFragment entries, then looks the name
 * up in the map.
 */
package com.belroto.xxcBox.Launch.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belroto.xxcBox.Launch.Entity.FragmentInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailInfoAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<FragmentInfo> fragmentInfos;
    /**
     * LinkedHashMap keeps insertion order, so the first entry its iterator yields, and the one
     * getItem evicts, is the oldest one added.
     */
    private Map<String, Fragment> map = new LinkedHashMap<String, Fragment>();
    private int maxFragment = 4; // 最大的Fragment数

    public DetailInfoAdapter(FragmentManager fm,Context context,List<FragmentInfo> fragmentInfos) {
        super(fm);
        this.context = context;
        this.fragmentInfos = fragmentInfos;
    }

    @Override
    public int getCount() {
        return fragmentInfos != null ? fragmentInfos.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // 超出上限时移除最早的一个
        if (map.size() >= maxFragment) {
            Iterator<Map.Entry<String, Fragment>> iter = map.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<String, Fragment> entry = iter.next();
                map.remove(entry.getKey());
            }
        }

        if (map.get(fragmentInfos.get(position).getName()) != null) {
            fragment = map.get(fragmentInfos.get(position).getName());
        } else {
            // Fragment.instantiate creates the class named by the entry through its no-argument
            // constructor and hands it the entry's bundle as its arguments.
            fragment = Fragment.instantiate(context, fragmentInfos.get(position).getName(), fragmentInfos.get(position).getBundle());
        }
        return fragment;
    }
}
