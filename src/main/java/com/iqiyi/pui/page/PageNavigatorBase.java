/*
 * Holds the state shared by navigator implementations: the page factory, the container view, the
 * activity's support FragmentManager, the PageStack and the set of layered page ids. It forwards
 * registration to the factory, answers lookups against the stack and routes page-switch notices to
 * one listener. showPage and key handling are left to subclasses, while saveState, restoreState,
 * onStateChanged and onStackRestored do nothing by default.
 */
package com.iqiyi.pui.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.HashSet;

import org.velreren.android.video.ui.account.base.PuiPresenterActivity;

abstract public class PageNavigatorBase {

    public interface PageSwitchListener {
        void onPageSwitch(int pageId);
    }
    protected PageFactory pageFactory;
    protected ViewGroup container;
    protected FragmentManager fragmentManager;
    protected PageStack pageStack = new PageStack();
    /**
     * Ids of pages that were added over another page instead of replacing it; subclasses consult
     * it when popping and pushing.
     */
    protected HashSet<Integer> addPageIds = new HashSet<Integer>();
    public PageNavigatorBase(PuiPresenterActivity activity) {
        pageFactory = new PageFactory(activity);
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void registerPage(int id, Class<? extends PageFragment> pageClass) {
        pageFactory.registerPage(id, pageClass);
    }

    public void clearPages() {
        pageFactory.clearPages();
    }

    public int getCurrentPageId() {
        PageFragment page = pageStack.peekPage();
        // -1 means the stack is empty.
        return page != null ? page.getPageId() : -1;
    }

    public PageFragment findPage(int id) {
        // Scans from the bottom, so when several pages share an id the oldest one is returned;
        // null if none matches.
        for (int i = 0; i < pageStack.size(); i++) {
            PageFragment pageFragment = (PageFragment) pageStack.get(i);
            if (pageFragment.getPageId() == id) {
                return pageFragment;
            }
        }
        return null;
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        PageFragment page = pageStack.peekPage();
        // Only the top page receives activity results.
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract void showPage(int pageId);

    public abstract void showPage(int pageId, boolean ignoreLife);

    public abstract boolean handleKeyEvent(int keyCode, KeyEvent event);

    public void saveState(Bundle outState) {

    }

    public void restoreState(Bundle savedState) {

    }

    protected PageSwitchListener listener;
    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Listener exceptions are logged and swallowed, so they do not propagate into the navigation
     * call.
     */
    protected void notifyPageChanged(int pageId) {
        if (listener != null) {
            try {
                listener.onPageSwitch(pageId);
            } catch (Exception e) {
                LogBuffer.log("uipage", e.getMessage());
            }
        }
    }

    public void onStateChanged(String action, int[] pageIds, int[] keyPageIds) {

    }

    public void onStackRestored() {

    }

}
