/*
 * Hosts account pages through a PageNavigatorBase presenter. onCreate creates the presenter, sets
 * this activity as its listener and calls onAfterCreate. On recreation it then shows the default
 * page or restores the navigator state, depending on getPageType (2 means restorable). The show
 * methods store an extra object on the activity for the next page to read, and key and result
 * events go to the presenter before the framework. The presenter is nulled after onDestroy, and
 * the null-guarded methods then do nothing.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.pui.page.PageFragment;
import com.iqiyi.pui.page.PageNavigator;
import com.iqiyi.pui.page.PageNavigatorBase;

import org.velreren.android.video.ui.account.AccountPage;

public class PuiPresenterActivity extends AnimatableBaseActivity implements PageNavigatorBase.PageSwitchListener {
    private PageNavigatorBase presenter = null;
    /**
     * A single slot: each show call that takes data overwrites it, while showPage leaves the
     * previous value in place.
     */
    private Object extraData = null;
    /**
     * Same numbers as the page types that getPageType returns and that restorePage compares
     * against.
     */
    protected final int stateNormal = 1;
    protected final int stateAlternate = 2;

    public PuiPresenterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = this.createPresenter();
        this.presenter.setListener(this);
        // Runs before any restore, so pages registered and a container attached here are in place
        // when a saved or default page is shown.
        this.onAfterCreate();
        // On a fresh start nothing is shown here; a subclass has to show the first page itself.
        if (savedInstanceState != null) {
            this.restorePage(savedInstanceState);
        }

    }

    private void restorePage(Bundle savedInstanceState) {
        if (this.getPageType() != 2) {
            this.showDefaultPage();
        } else {
            this.restoreInstanceState(savedInstanceState);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the page type is not 2, super.onSaveInstanceState is skipped too, so the framework
        // saves no view or fragment state for this activity.
        if (this.isStateRestorable()) {
            if (this.presenter != null) {
                this.presenter.saveState(outState);
            }
            super.onSaveInstanceState(outState);
        }

    }

    private boolean isStateRestorable() {
        return this.getPageType() == 2;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    protected PageNavigatorBase createPresenter() {
        return PageNavigator.createNavigator(this);
    }

    public void onAfterCreate() {
    }

    public void showPage(int pageId) {
        if (this.presenter != null) {
            this.presenter.showPage(pageId);
        }

    }

    public void showPageWithData(int pageId, Object extra) {
        if (this.presenter != null) {
            this.setExtraData(extra);
            this.presenter.showPage(pageId);
        }

    }

    public void showPageWithDataDefault(int pageId, Object extra) {
        this.showPageWithDataMode(pageId, false, extra);
    }

    public void showPageWithDataMode(int pageId, boolean isFromReFresh, Object extra) {
        if (this.presenter != null) {
            this.setExtraData(extra);
            this.presenter.showPage(pageId, isFromReFresh);
        }

    }

    protected void attachContainer(ViewGroup mContainer) {
        if (this.presenter != null) {
            this.presenter.setContainer(mContainer);
        }

    }

    @Override
    public void onPageSwitch(int pageId) {
    }

    public void registerPage(int pageId, Class<? extends PageFragment> fragmentClazz) {
        if (this.presenter != null) {
            this.presenter.registerPage(pageId, fragmentClazz);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.presenter != null) {
            // The presenter handles the key first, and super runs only if the presenter does not
            // consume it.
            return this.presenter.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected int getPageType() {
        return 1;
    }

    public void showDefaultPage() {
        if (this.presenter != null) {
            // Uses the enum ordinal as the page id, which is 0 for LOGIN_PHONE.
            this.presenter.showPage(AccountPage.LOGIN_PHONE.ordinal());
        }

    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (this.presenter != null) {
            this.presenter.restoreState(savedInstanceState);
        }

    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public void handleBackPressed() {
        // Builds an ACTION_DOWN (0) event for KEYCODE_BACK (4). The activity finishes only when
        // the presenter exists and does not consume it; with no presenter nothing happens.
        KeyEvent keyEvent = new KeyEvent(0, 4);
        if (this.presenter != null && !this.presenter.handleKeyEvent(4, keyEvent)) {
            this.finish();
        }

    }

    public int getCurrentPage() {
        return this.presenter != null ? this.presenter.getCurrentPageId() : 0;
    }

    public BasePageFragment getCurrentPageFragment() {
        if (this.presenter != null) {
            PageFragment currentPageFragment = this.presenter.findPage(this.getCurrentPage());
            if (currentPageFragment instanceof BasePageFragment) {
                return (BasePageFragment)currentPageFragment;
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before super, which then forwards it to AccountFlowProxy.
        this.presenter.forwardActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pages are cleared before super.onDestroy, and the presenter is nulled afterwards.
        this.presenter.clearPages();
        super.onDestroy();
        this.presenter = null;
    }

    // for FingerLoginHelper: the fingerprint was set up from the verify-code page, which ends this
    // account flow.
    public void onFingerSetSuccess() {
        // Goes through the overridden finish, so the slide-out transition applies.
        finish();
    }
}
