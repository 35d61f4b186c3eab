/*
 * Shows a loading state for a route id that could not be resolved, reports the miss, and asks the
 * shared dynamic router to reload its routes. onCreate needs a registry id and JSON from the
 * intent, or it finishes at once. Tapping the empty view repeats the same report-and-reload step.
 */
package org.velreren.video.router.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.router.res.AppResources;

import org.velreren.video.router.c.RouteException;
import org.velreren.video.router.dynamic.DynamicRouter;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.utils.IntentParams;
import org.velreren.video.router.utils.RouterDebug;
import org.velreren.video.router.utils.RouterLog;

/**
 * Transition activity shown for an unknown registryId;
 * it reports the missing route and reloads the dynamic routes.
 */
public class TransitionActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "TransitionActivity";
    /**
     * Intent extra keys read in onCreate.
     */
    private static final String PARAM_REGISTRY_ID = "PARAM_REGISTRY_ID";
    private static final String PARAM_REGISTRY_JSON = "PARAM_REGISTRY_JSON";

    private String registryId;
    private String registryJson;

    private View loadingView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.activity_router_transition);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews();

        registryId = IntentParams.getString(getIntent(), PARAM_REGISTRY_ID);
        registryJson = IntentParams.getString(getIntent(), PARAM_REGISTRY_JSON);
        // Both extras are required; if either is null or empty, the activity logs the pair and
        // closes without reporting or reloading.
        if (!TextUtils.isEmpty(registryId) && !TextUtils.isEmpty(registryJson)) {
            setLoadingVisible(true);
            setEmptyVisible(false);

            handleUnknownRoute(this, registryId, registryJson);
        } else {
            RouterLog.warn(TAG, "Invalid Intent parameters, key=" + registryId + ", json=" + registryJson);
            finish();
        }
    }

    private void initViews() {
        loadingView = findViewById(AppResources.IdRes.router_loading_view);
        emptyView = findViewById(AppResources.IdRes.router_empty_view);
        emptyView.setOnClickListener(this);
    }

    private void setLoadingVisible(boolean isVisible) {
        // Null checks keep the toggles harmless if the layout lacks a view.
        if (loadingView != null) {
            loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setEmptyVisible(boolean isVisible) {
        if (emptyView != null) {
            emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void handleUnknownRoute(final Context context, String registryId, String routeJson) {
        // A new exception is reported on every call, so each retry tap produces another report.
        RouterDebug.report(new RouteException("Route " + registryId + " not found"), "update dynamic schemes");
        final DynamicRouter dynamicRouter = ActivityRouter.getInstance().getDynamicRouter();
        // With no dynamic router, nothing is reloaded and the loading view stays visible.
        if (dynamicRouter != null) {
            // The anonymous callback overrides nothing, so no code in this activity reacts when
            // loading ends.
            dynamicRouter.load(new DynamicRouter.Callback2<Void>() {});
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view is registered with this listener, but the id is checked before
        // retrying.
        if (v.getId() == AppResources.IdRes.router_empty_view) {
            setLoadingVisible(true);
            setEmptyVisible(false);
            handleUnknownRoute(this, registryId, registryJson);
        }
    }
}
