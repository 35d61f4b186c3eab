/*
 * Dims every page in the given list except the selected one, leaving the selected page fully
 * opaque; scroll callbacks are ignored.
 */
package com.iqiyi.pui.login;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class PageDimListener implements ViewPager.OnPageChangeListener {
    private List<View> pageViews;

    public PageDimListener(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, with three pages and position 1, page 1 gets alpha 1 and pages 0 and 2 get
        // 0.3.
        for (int i = 0; i < pageViews.size(); i++) {
            if (position == i) {
                pageViews.get(i).setAlpha(1f);
            } else {
                pageViews.get(i).setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
