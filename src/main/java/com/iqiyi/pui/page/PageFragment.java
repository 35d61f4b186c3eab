/*
 * Fragment base that carries an integer page id and lets the page claim key events, declining them
 * all by default.
 */
package com.iqiyi.pui.page;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class PageFragment extends Fragment {
    private int pageId;
    public void setPageId(int id) {
        pageId = id;
    }
    public int getPageId() {
        return pageId;
    }
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
