/*
 * Feeds a fragment pager from a list of image paths, held by reference as passed in. The page
 * count is the list size, or zero when the list is null.
 */
package com.fennebex.templarium.ui.view_pager_galeria;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {
    List<String> pathsDeImagenes;

    public PageAdapter(FragmentManager fm, List<String> pathsDeImagenesPNG) {
        super(fm);
        pathsDeImagenes = pathsDeImagenesPNG;
    }

    @Override
    public Fragment getItem(int i) {
        if (pathsDeImagenes != null) {
        }
        return (null);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the pager shows no pages instead of failing.
        return (pathsDeImagenes != null ? pathsDeImagenes.size() : 0);
    }
}
