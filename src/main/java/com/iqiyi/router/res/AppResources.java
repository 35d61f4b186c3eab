package com.iqiyi.router.res;

import com.iqiyi.cola.R;

/**
 * The router library's resources, as the app's R holds them.
 */
public class AppResources {
    public static class LayoutRes {
        public static final int activity_router_transition = R.layout.activity_router_transition;
    }

    public static class IdRes {
        public static final int router_loading_view = R.id.router_loading_view;
        public static final int router_empty_view = R.id.router_empty_view;
    }
}
