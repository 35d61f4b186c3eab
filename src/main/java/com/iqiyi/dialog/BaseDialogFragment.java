/*
 * Base dialog fragment that keeps a weak reference to the attaching Activity, applies a no-title
 * style, and lets subclasses shape the dialog window through onConfigWindow. Both show paths
 * commit with state loss allowed and replace any fragment already under the same tag. Dismissing
 * happens only while a dialog exists and the Activity is still reachable. onShow and onDismiss are
 * override points for subclasses.
 */
package com.iqiyi.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iqiyi.uikit.R;

import java.lang.ref.WeakReference;

/**
 * cache context and handle the dialog lifecycle
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Weak so the fragment does not keep a finished Activity alive; it is never cleared here, so
     * get returns null only once the Activity has been collected.
     */
    private WeakReference<Activity> baseActivityWeakReference;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style only takes effect if applied before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the window's attributes, lets onConfigWindow change them and writes them back with
        // setAttributes so the changes apply; skipped when there is no dialog or window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            if (params != null) {
                onConfigWindow(params);
                getDialog().getWindow().setAttributes(params);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Registers this fragment so the onShow hook runs each time the dialog is shown.
            dialog.setOnShowListener(this);
        }
    }

    /**
     * extra setting for the window
     */
    protected void onConfigWindow(WindowManager.LayoutParams params) {
        // The default is centered and sized to its content; a subclass overrides this to change
        // it, calling super or not.
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Does nothing for a null manager or when manager.isDestroyed() is true. A fragment already under tag is
     * passed to ft.remove before this one is added under the same tag.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        if(manager == null){
            return;
        }
        if (manager.isDestroyed()) {
            return;
        }
        Fragment prev = manager.findFragmentByTag(tag);
        FragmentTransaction ft = manager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(this, tag);
        // Lets the commit go through after the host has saved its state without throwing, at the
        // cost that the add may be lost when state is restored.
        ft.commitAllowingStateLoss();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void show(FragmentManager manager, String tag) {
        // Same steps as showAllowingStateLoss, so a plain show also never uses a commit that
        // throws after state is saved.
        if(manager == null){
            return;
        }
        if (manager.isDestroyed()) {
            return;
        }
        Fragment prev = manager.findFragmentByTag(tag);
        FragmentTransaction ft = manager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void dismiss() {
        // Both dismiss variants end in dismissAllowingStateLoss, and both do nothing when there is
        // no dialog or the stored Activity is gone.
        if (getDialog() == null) {
            return;
        }
        if (getBaseActivity() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getDialog() == null) {
            return;
        }
        if (getBaseActivity() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * get stored context instance
     */
    protected Activity getBaseActivity() {
        return baseActivityWeakReference == null ? null : baseActivityWeakReference.get();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * fetch child view
     */
    protected <V extends View> V findViewById(int viewId) {
        // Throws until onCreateView has produced a view, and again once the view is destroyed.
        if (getView() == null) {
            throw new IllegalStateException("View has not created yet");
        }
        return getView().findViewById(viewId);
    }
}
