package com.iqiyi.pui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * Base of the login pages shown in PhoneAccountActivity (QR, one-key mobile, third-party web
 * login, SMS code check). It keeps the host as a PhoneAccountActivity and the page's root view,
 * runs the page-enter work once the view is ready, and closes the account screen when a login
 * completes.
 */
public abstract class BaseLoginFragment extends PhoneBasePageFragment {

    /** The host, when it is the full-screen account activity (null otherwise). */
    protected PhoneAccountActivity activity;

    /** The page's root view, set in onViewCreated. */
    protected View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhoneAccountActivity) {
            this.activity = (PhoneAccountActivity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        this.rootView = view;
    }

    /** Page-enter work (theme and pingback) once the page has bound its views. */
    protected void onViewReady() {
        initPage();
    }

    protected void onViewInitialized() {
        initPage();
    }

    /** Shared login views: the register link in the title bar of the account activity. */
    protected void initLoginViews() {
        if (hostActivity instanceof PhoneAccountActivity) {
            setupRegisterLink();
        }
    }

    /** A login finished: the loading bar goes and the account screen closes. */
    protected void onLoginSuccess() {
        onLoginFinished();
    }

    protected void onLoginFinished() {
        if (hostActivity != null) {
            hostActivity.dismissLoadingDialog();
        }
        finishAfterLogin();
    }

    protected void finishAfterLogin() {
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finish();
        }
    }

    /** Leaves the account screen and returns to where the login was started. */
    protected void returnToMain() {
        finishAfterLogin();
    }
}
