/*
 * Runs a shared setup sequence for input fragments once the host activity exists. It first stores
 * the input method service in a protected field, then calls initViews and then initData, so
 * subclasses can use that field in either hook.
 */
package com.hyphenate.easeui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

public abstract class BaseInputFragment extends Fragment {

    protected InputMethodManager inputMethodManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is non-null here because onActivityCreated runs only after the fragment is
        // attached to its activity.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();

        initData();
    }

    protected abstract void initViews();
    protected abstract void initData();
}
