/*
 * Drives fragment navigation for a host activity and keeps the PageStack in step with
 * FragmentManager transactions. A page created by the one-argument showPage is layered over the
 * current one: the old page is hidden, the new one is added on the back stack, and its id goes
 * into addPageIds. Other pushes replace the container's content unless the top page was itself
 * layered. Each switch ends with notifyPageChanged, and saveState and restoreState carry the stack
 * and addPageIds across recreation, after which the framework back stack is emptied.
 */
package com.iqiyi.pui.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.iqiyi.passportsdk.util.LogBuffer;

import java.util.List;

import org.velreren.android.video.ui.account.base.PuiPresenterActivity;

public class PageNavigator extends PageNavigatorBase {

    public static PageNavigator createNavigator(PuiPresenterActivity activity) {
        return new PageNavigator(activity);
    }

    public PageNavigator(PuiPresenterActivity activity) {
        super(activity);
    }

    @Override
    public void onStackRestored() {
        // Runs after restoreState rebuilt pageStack; it queues one asynchronous pop for each back
        // stack entry counted now, emptying the framework back stack while pageStack keeps the
        // restored pages.
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void showPage(int pageId) {
        PageFragment page = pageStack.peekPage();
        // Already on top and attached: only make sure it is visible, with no notification.
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            hideIfHidden(page);
            return;
        }
        int pos = pageStack.positionOfPage(pageId);
        if (pos >= 0) {
            // Pages are popped down to and including the wanted one, which is then pushed back
            // alone; for example, with stack [1,2,3] showPage(1) pops 3, 2 and 1 and re-pushes 1
            // onto the now empty stack. If popping returns null first, a new page is built below.
            while ((page = popPage(true)) != null) {
                if (page.getPageId() == pageId) {
                    pushPage(page, false);
                    notifyPageChanged(pageId);
                    return;
                }
            }

        }
        // Not found in the stack: build a new page from the factory and layer it over the current
        // one.
        page = pageFactory.createPage(pageId);
        pushPage(page, true);
        notifyPageChanged(pageId);
    }

    @Override
    public void showPage(int pageId, boolean ignoreLife) {
        PageFragment page = pageStack.peekPage();
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            hideIfHidden(page);
            return;
        }
        int pos = pageStack.positionOfPage(pageId);
        // Unlike the one-argument form, the found page itself is not popped; with [1,2,3],
        // showPage(1, x) pops 3 and 2 and then shows 1 in place.
        if (pos >= 0) {
            page = pageStack.peekPage();
            while (page != null) {
                if (page.getPageId() == pageId) {
                    hideIfHidden(page);
                    notifyPageChanged(pageId);
                    return;
                }
                // A failed pop ends the walk and falls through to creating a new page.
                if (popPage(true) == null) {
                    break;
                }
                page = pageStack.peekPage();
            }
        } else {
            // Not in the stack, so it is emptied first; with ignoreLife false, popPage refuses
            // once the top page is layered, so the loop stops there and layered pages stay; with
            // true every page is popped and both collections are reset.
            int count = pageStack.size();
            for (int i = 0; i < count; i ++) {
                popPage(ignoreLife);
            }
            if (ignoreLife) {
                pageStack.clear();
                addPageIds.clear();
            }
        }
        page = pageFactory.createPage(pageId);
        // The new page is pushed without being recorded as layered.
        pushPage(page, false);
        notifyPageChanged(pageId);
    }

    /**
     * Removes the top page from pageStack and the framework back stack together and drops its
     * layered id; with ignoreLife false a layered top page is left in place and null returned, and
     * null also comes back for an empty stack or a throwing framework pop.
     */
    private PageFragment popPage(boolean ignoreLife) {
        PageFragment page = pageStack.peekPage();
        if (!ignoreLife && page != null && addPageIds.contains(page.getPageId())) {
            return null;
        }
        if (pageStack.size() > 0) {
            page = pageStack.popPage();
            try {
                // The immediate pop runs synchronously, so the fragment state matches pageStack
                // before the caller continues.
                fragmentManager.popBackStackImmediate();
                if (page != null) {
                    addPageIds.remove(page.getPageId());
                }
                return page;
            } catch (Exception e) {
                LogBuffer.log("uipage", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Null pages are ignored. add=true layers the page when something is below it, or replaces the
     * content on an empty stack, and marks it layered either way; add=false layers only when the
     * current top was layered, else replaces without a back stack entry.
     */
    private void pushPage(PageFragment page, boolean add) {
        if (page == null) {
            return;
        }
        if (add) {
            if (pageStack.size() > 0) {
                // The hide must run before the add, because the add pushes onto pageStack and
                // peekPage would then return the new page.
                applyTransaction(pageStack.peekPage(), TRANSACTION_HIDE, false);
                applyTransaction(page, TRANSACTION_ADD, true);
            } else {
                applyTransaction(page, TRANSACTION_REPLACE, false);
            }
            addPageIds.add(page.getPageId());
        } else {
            if (pageStack.peekPage() != null && addPageIds.contains(pageStack.peekPage().getPageId())) {
                applyTransaction(pageStack.peekPage(), TRANSACTION_HIDE, false);
                applyTransaction(page, TRANSACTION_ADD, true);
            } else {
               applyTransaction(page, TRANSACTION_REPLACE, false);
            }
        }
        // Makes sure the pushed page is visible, which matters when a previously hidden page is
        // pushed again.
        hideIfHidden(page);
    }

    /**
     * Operation codes for applyTransaction: REPLACE and ADD push onto pageStack, REMOVE pops it,
     * and HIDE and SHOW leave it alone.
     */
    private static final int TRANSACTION_REPLACE = 1;
    private static final int TRANSACTION_ADD = 2;
    private static final int TRANSACTION_REMOVE = 3;
    private static final int TRANSACTION_SHOW = 4;
    private static final int TRANSACTION_HIDE = 5;
    private void applyTransaction(PageFragment page, int type, boolean backStack) {
        // Without a container nothing is committed and pageStack is untouched, so setContainer has
        // to run before any page is shown.
        if (page == null || container == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (type) {
            case TRANSACTION_HIDE:
                transaction.hide(page);
                break;
            case TRANSACTION_REPLACE:
                transaction.replace(container.getId(), page);
                pageStack.pushPage(page);
                break;
            case TRANSACTION_ADD:
                transaction.add(container.getId(), page);
                pageStack.pushPage(page);
                break;
            case TRANSACTION_REMOVE:
                transaction.remove(page);
                pageStack.popPage();
                break;
            case TRANSACTION_SHOW:
                transaction.show(page);
                break;
            default:
                break;
        }
        if (backStack) {
            transaction.addToBackStack(null);
        }
        try {
            // commitAllowingStateLoss lets a switch commit even after the activity saved its
            // state, at the price that such a switch may be lost on recreation; commit errors are
            // only logged.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogBuffer.log("uipage", "error:"+e.getMessage());
        }
    }

    /**
     * Shows the page when it is currently hidden; visible or null pages are left alone.
     */
    private void hideIfHidden(PageFragment page) {
        if (page != null && page.isHidden()) {
            applyTransaction(page, TRANSACTION_SHOW, false);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // Ids are stored bottom to top, index 0 being the oldest page, so restoreState can push
        // them back in the same order.
        int[] ids = new int[pageStack.size()];
        for (int i = 0; i < pageStack.size(); i++) {

            PageFragment fragment = (PageFragment) pageStack.get(i);
            ids[i] = fragment.getPageId();
        }
        outState.putIntArray("STATE_TAG", ids);
        // addPageIds is a HashSet, so these ids carry no order.
        int[] addIds = new int[addPageIds.size()];
        int pos = 0;
        for (Integer keyId : addPageIds) {
            addIds[pos++] = keyId;
        }
        onStateChanged("saveState", ids, addIds);

        outState.putIntArray("ADD_KEYS_TAG", addIds);
    }

    @Override
    public void restoreState(Bundle savedState) {
        int[] ids = savedState.getIntArray("STATE_TAG");
        int[] addIds = savedState.getIntArray("ADD_KEYS_TAG");
        onStateChanged("restoreState", ids, addIds);
        // An absent or empty id array leaves the stack and addPageIds untouched and skips
        // onStackRestored.
        if (ids == null || ids.length == 0) {
            return;
        }
        pageStack.clear();
        for (int id : ids) {
            // Each saved id is matched against the fragments the FragmentManager already restored,
            // the last match winning; only when none carries the id does the factory build a new
            // one.
            List<Fragment> fragments = fragmentManager.getFragments();
            PageFragment page = null;
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof PageFragment) {
                        PageFragment pageFragment = (PageFragment) fragment;
                        if (pageFragment.getPageId() == id) {
                            page = pageFragment;
                        }
                    }
                }
            }
            if (page == null) {
               page = pageFactory.createPage(id);
            }
            page.setPageId(id);
            pageStack.pushPage(page);
        }
        // Runs even when addIds is missing, in which case addPageIds keeps its old content.
        onStackRestored();
        if (addIds == null || addIds.length == 0) {
            return;
        }
        addPageIds.clear();
        for (int id : addIds) {
            addPageIds.add(id);
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        PageFragment page = pageStack.peekPage();
        if (page == null) {
            return false;
        }
        // The top page sees the key first; the navigator acts only when it returns false.
        boolean result = page.handleKeyEvent(keyCode, event);
        if (!result) {
            // back key not handled by the page: pop the top page
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pageStack.size() > 1) {
                // With at least two pages the top is popped even if it was layered, and the page
                // below is shown and announced; a single remaining page is never popped here.
                try {
                    popPage(true);
                } catch (Exception e) {
                    return false;
                }
                hideIfHidden(pageStack.peekPage());
                notifyPageChanged(pageStack.peekPage().getPageId());
                result = true;
            }
        }
        return result;
    }
}
