// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionFragment); the support-library build of ImmersionBar is not on Maven Central.
package com.gyf.barlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Calls immersionInit() once the fragment's activity exists and whenever it becomes visible. */
public abstract class ImmersionFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && immersionEnabled() && getActivity() != null) {
            immersionInit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && immersionEnabled()) {
            immersionInit();
        }
    }

    protected abstract void immersionInit();

    protected boolean immersionEnabled() {
        return true;
    }
}
