/*
 * Serves a fixed list of fragments to a state-saving pager and registers each fragment with the
 * CmViewPager as it is instantiated. Page identity follows membership in that list.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.renrelin.musicplayer.mediamusicplayer.view.CmViewPager;

import java.util.List;

public class CmFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> _fragments;

    private CmViewPager _mViewPager;

    public CmFragmentAdapter(FragmentManager fm, List<Fragment> fragments, CmViewPager cmViewPager) {
        super(fm);
        this._fragments = fragments;
        this._mViewPager = cmViewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Registers on every instantiation, restored pages included, before the base class
        // attaches the fragment.
        _mViewPager.setObjectForPosition(_fragments.get(position), position);
        return super.instantiateItem(container, position);

    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = _fragments.indexOf(object);
        if (index == -1) {
            return PagerAdapter.POSITION_NONE;
        } else {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    @Override
    public int getCount() {
        return _fragments == null ? 0 : _fragments.size();
    }

}
