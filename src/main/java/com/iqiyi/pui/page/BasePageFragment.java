/*
 * Fragment base that records its host activity, keeps its page id across recreation through the
 * saved-instance bundle, and inflates the layout a subclass names. Each lifecycle step is logged
 * to LogBuffer, and onViewCreated also bumps the theme change count.
 */
package com.iqiyi.pui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.pui.dialog2.ThemeHelper;

import org.velreren.android.video.ui.account.base.PuiPresenterActivity;

public class BasePageFragment extends PageFragment {

    protected PuiPresenterActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostActivity stays null when the context is not a PuiPresenterActivity.
        attachHost(context);
        LogBuffer.log(this.getClass().getSimpleName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBuffer.log(this.getClass().getSimpleName(), "onCreate");
        // A recreated fragment is rebuilt without the id the factory set, so it is read back here;
        // -1 marks a bundle without it and leaves the current id alone.
        if (savedInstanceState != null) {
            int pageId = savedInstanceState.getInt("pageId", -1);
            LogBuffer.log(this.getClass().getSimpleName(), "onCreate restore pageId=" + pageId);
            if (pageId != -1) {
                setPageId(pageId);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putInt("pageId", getPageId());
        LogBuffer.log(this.getClass().getSimpleName(), "onSaveInstanceState ");
    }

    private void attachHost(Context context) {
        if (context instanceof PuiPresenterActivity) {
            this.hostActivity = (PuiPresenterActivity)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogBuffer.log(this.getClass().getSimpleName(), "onCreateView");
        int layoutId = getLayoutId();
        return inflateContentView(inflater, container, layoutId);
    }

    private View inflateContentView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        try {
            return inflater.inflate(layoutId, container, false);
        } catch (Throwable t) {
            LogBuffer.log("buildContentView", t.getMessage());
            hostActivity.finish();
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogBuffer.log(this.getClass().getSimpleName(), "onViewCreated");
        ThemeHelper.increaseThemeChangeCount();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getTag() + " " + hashCode() + "}";
    }

    /**
     * Subclasses return their layout resource here; the default 0 names no layout.
     */
    protected int getLayoutId() {
        return 0;
    }
}
