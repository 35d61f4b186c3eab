/*
 * Base for account dialogs that sit at the bottom of the screen and reshape themselves around the
 * soft keyboard. onAttach picks up the host activity, and onCreate registers the fragment with it.
 * createBottomDialog builds the dialog around a given content view and pins its window to the
 * bottom at full width and 365 dp high. onCreateView registers a keyboard listener with the SDK
 * account store. On each keyboard change that listener animates the subclass's cover and content
 * views, resizes the window on special devices, and broadcasts whether the dialog now reaches over
 * the player area. onDestroyView removes that listener, so the two calls must stay paired.
 */
package com.iqiyi.login.sms;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.account.res.R;
import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.ui.StatusCodeMapper;
import com.iqiyi.passportsdk.model.LoginCallback;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public abstract class BottomDialogFragment extends DialogFragment {
    protected Dialog dialog;
    protected BaseAccountActivity hostActivity;
    /**
     * Last keyboard state reported by the store listener; onCodeChanged resizes the window only
     * while this is true.
     */
    protected boolean isKeyboardShown;
    protected InputMethodManager inputMethodManager;
    /**
     * Keyboard height in pixels as kept by the account store, first read in onCreateView and then
     * updated by onCodeChanged; the special-device layout adds it to the collapsed height.
     */
    private int keyboardHeight;
    protected LiteAccountActivity liteActivity;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    protected com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin.ThirdPartyLoginInfo thirdPartyLoginInfo;

    protected abstract void initView();

    /**
     * Called when the back key is released inside the dialog, through the key listener set in
     * createBottomDialog.
     */
    protected abstract void onBackPressed();

    protected abstract void onFinished();

    /**
     * Pixel sizes computed once at class load. The cover view shrinks by 40 dp and the content by
     * 8 dp while the keyboard is open. The window is 365 dp tall normally, and 265 dp plus the
     * keyboard height while the keyboard is open on special devices.
     */
    private static final int HEADER_HEIGHT_DP = PBUtils.dipToPx(40.0f);
    private static final int PADDING_DP = PBUtils.dipToPx(8.0f);
    /**
     * Set in onCreateView; when the header plus the keyboard is taller than this, the dialog
     * counts as covering the player.
     */
    private int coverThreshold;
    private static final int EXPANDED_HEIGHT_DP = PBUtils.dipToPx(365.0f);
    private static final int COLLAPSED_HEIGHT_DP = PBUtils.dipToPx(265.0f);
    private boolean isTablet = PBUtils.isSpecialDevice();

    protected int getExtraHeight() {
        return 0;
    }

    /**
     * Subclasses return true to have createBottomDialog shift the window by 130 dp.
     */
    protected boolean shouldOffsetDialog() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The two checks are independent. A LiteAccountActivity also gets its login info from
        // AccountFlowProxy for the page callback the activity holds.
        if (context instanceof BaseAccountActivity) {
            this.hostActivity = (BaseAccountActivity) context;
        }
        if (context instanceof LiteAccountActivity) {
            this.liteActivity = (LiteAccountActivity) context;
            this.thirdPartyLoginInfo = AccountFlowProxy.getInstance().getLoginInfo(this.liteActivity.getPageCallback());
        }
    }

    /**
     * Needs the hostActivity set in onAttach, so the host must be a BaseAccountActivity or this
     * throws a NullPointerException.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hostActivity.setDialogFragment(this);
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw, but the addition is not kept in that saved state.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Skips fragments that are not added, so a dismiss before show or a repeated dismiss does
        // nothing.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The dialog uses hostActivity as its context, so onAttach must already have run.
     */
    protected Dialog createBottomDialog(View content) {
        LoginUiHelper.setRoundedBackground(content);
        this.dialog = new Dialog(this.hostActivity, R.style.psdk_passport_bottom_dialog);
        this.dialog.setContentView(content);
        if (this.dialog.getWindow() != null) {
            Window dialogWindow = this.dialog.getWindow();
            // Edits the window's attribute object directly: bottom gravity plus full width lays
            // the window across the screen at the expanded height.
            WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = EXPANDED_HEIGHT_DP;
            if (shouldOffsetDialog()) {
                lp.y = -PBUtils.dipToPx(130.0f);
            }
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.getAttributes().dimAmount = 0.2f;
        }
        // Touches outside do not close the dialog, which leaves closing to the key listener below
        // and to subclasses.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 4 is KeyEvent.KEYCODE_BACK. Both the down and up events are consumed, but
                // onBackPressed runs only on the up event, so one press fires it once.
                if (keyCode != 4) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    BottomDialogFragment.this.onBackPressed();
                }
                return true;
            }
        });
        return this.dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // This first lookup uses liteActivity, while the listener and later lookups use
        // hostActivity.
        this.keyboardHeight = PassportClient.getSdkAccountStore().getKeyboardHeight(this.liteActivity);
        // Screen height left below a full-width 16:9 player.
        this.coverThreshold = screenHeight - ((screenWidth * 9) / 16);
        // The store returns the global-layout listener it registered, and it is kept so
        // onDestroyView can remove it.
        this.layoutListener = PassportClient.getSdkAccountStore().addKeyboardListener(this.hostActivity, new LoginCallback() {
            @Override
            public void onFlagChanged(boolean isOpen) {
                BottomDialogFragment.this.isKeyboardShown = isOpen;
                BottomDialogFragment.this.animateHeights(BottomDialogFragment.this.getCoverView(), BottomDialogFragment.this.getContentView(), isOpen);
                // On opening, the 183.5 dp header plus the keyboard height is compared with
                // coverThreshold. Example: about 550 px of header plus a 900 px keyboard is 1450,
                // below 1733, so the player stays uncovered. On closing, the flag is cleared,
                // because isKeyboardShown is false in that branch.
                if (BottomDialogFragment.this.isKeyboardShown) {
                    int statusBar = PassportClient.getSdkAccountStore().getKeyboardHeight(BottomDialogFragment.this.hostActivity);
                    BottomDialogFragment.this.setCoverPlayer(BottomDialogFragment.this.getHeaderHeight() + statusBar > BottomDialogFragment.this.coverThreshold);
                } else {
                    BottomDialogFragment.this.setCoverPlayer(BottomDialogFragment.this.isKeyboardShown);
                }
                Window window = BottomDialogFragment.this.dialog.getWindow();
                // The window itself is resized only on special devices: 265 dp plus the keyboard
                // height while the keyboard is open, and 365 dp when it is closed.
                if (window != null && BottomDialogFragment.this.isTablet) {
                    if (BottomDialogFragment.this.isKeyboardShown) {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, BottomDialogFragment.COLLAPSED_HEIGHT_DP + BottomDialogFragment.this.keyboardHeight);
                    } else {
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, BottomDialogFragment.EXPANDED_HEIGHT_DP);
                    }
                }
            }

            @Override
            public void onCodeChanged(int newKeyboardHeight) {
                // A height change while the keyboard is open updates the stored height, the
                // special-device window height and the cover state; unlike onFlagChanged, it runs
                // no animation.
                BottomDialogFragment.this.keyboardHeight = newKeyboardHeight;
                if (BottomDialogFragment.this.dialog.getWindow() != null && BottomDialogFragment.this.isTablet && BottomDialogFragment.this.isKeyboardShown) {
                    BottomDialogFragment.this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, BottomDialogFragment.COLLAPSED_HEIGHT_DP + BottomDialogFragment.this.keyboardHeight);
                }
                BottomDialogFragment.this.setCoverPlayer(BottomDialogFragment.this.getHeaderHeight() + newKeyboardHeight > BottomDialogFragment.this.coverThreshold);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private int getHeaderHeight() {
        return PBUtils.dipToPx(this.hostActivity, 183.5f);
    }

    /**
     * Starts false, so no broadcast goes out until the dialog is first found to cover the player.
     */
    private boolean isCoverPlayer;

    // Broadcasts whether the dialog now covers the player.
    private void setCoverPlayer(boolean coverPlayer) {
        // Only a change is broadcast, so repeated keyboard events with the same result send
        // nothing.
        if (this.isCoverPlayer != coverPlayer) {
            this.isCoverPlayer = coverPlayer;
            Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
            intent.putExtra("isCoverPlayer", this.isCoverPlayer);
            LocalBroadcastManager.getInstance(this.hostActivity).sendBroadcast(intent);
        }
    }

    /**
     * Subclasses return the views to animate; if either is null, animateHeights does nothing.
     */
    protected View getCoverView() {
        return null;
    }

    protected View getContentView() {
        return null;
    }

    /**
     * Each run starts from the views' current layout heights, so these must be fixed pixel values.
     * Over 200 ms the animated fraction goes from 0 to 1. When the keyboard opens, the cover view
     * shrinks by 40 dp and the content view by 8 dp; when it closes, they grow back by the same
     * amounts. Example: a 600 px cover, with 40 dp at 120 px, is 540 px halfway and 480 px at the
     * end.
     */
    private void animateHeights(final View coverView, final View contentView, final boolean isKeyboardShowing) {
        if (coverView != null && contentView != null) {
            final ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            final int currentPlayerHeight = layoutParams.height;
            final ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
            final int currentContentHeight = contentLayoutParams.height;
            // The 0 to 100 values are never read; only the animated fraction drives the heights.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(0, 100);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isKeyboardShowing) {
                        layoutParams.height = (int) (((float) currentPlayerHeight) - (BottomDialogFragment.HEADER_HEIGHT_DP * animation.getAnimatedFraction()));
                        contentLayoutParams.height = (int) (((float) currentContentHeight) - (BottomDialogFragment.PADDING_DP * animation.getAnimatedFraction()));
                    } else {
                        layoutParams.height = (int) (((float) currentPlayerHeight) + (BottomDialogFragment.HEADER_HEIGHT_DP * animation.getAnimatedFraction()));
                        contentLayoutParams.height = (int) (((float) currentContentHeight) + (BottomDialogFragment.PADDING_DP * animation.getAnimatedFraction()));
                    }
                    coverView.setLayoutParams(layoutParams);
                    contentView.setLayoutParams(contentLayoutParams);
                }
            });
            heightAnimator.setDuration(200L);
            heightAnimator.start();
        }
    }

    protected void showKeyboard(View focusView) {
        if (this.dialog != null) {
            // inputMethodManager comes from onAttach, so the keyboard can only be shown while the
            // fragment is attached.
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        focusView.requestFocus();
        this.inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(View rootView) {
        if (this.dialog != null) {
            this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // The keyboard is hidden for whichever window holds rootView.
        this.inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onCreateView before the view is torn down, so keyboard
        // events stop reaching this fragment's views.
        PassportClient.getSdkAccountStore().removeKeyboardListener(this.hostActivity, this.layoutListener);
        super.onDestroyView();
    }

    public void finishActivity() {
        BaseAccountActivity baseAccountActivity = this.hostActivity;
        // Skips a host that is already finishing, so repeated calls finish it once.
        if (baseAccountActivity != null && !baseAccountActivity.isFinishing()) {
            this.hostActivity.finish();
        }
    }

    protected int getTopInset() {
        return StatusCodeMapper.mapErrorCode(getExtraHeight());
    }
}
