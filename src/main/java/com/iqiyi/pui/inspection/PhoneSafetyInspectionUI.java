/*
 * Runs a safety check before an account action and then either sends the user on to the next page
 * or holds them at a blocked panel. A spinner runs while a check request and a 3-second timer run
 * side by side. Both report to callbackCount, and the second one to finish calls proceedToResult.
 * The stored CheckEnvResult level then picks a panel: level 1 needs no verification, level 2
 * verifies according to authType, and level 3 is blocked. Its button sends an SMS or email code,
 * starts a token verify page, runs one-key verification, or opens the page chosen by pageAction.
 * Tokens and the check result live in the LoginHelper and LoginManager singletons, so they outlast
 * this fragment. When the page is shown again with uiAction 200–204, it replays the stored result.
 */
package com.iqiyi.pui.inspection;

import android.animation.ValueAnimator;
import com.iqiyi.passport.util.PBUtils;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.pui.page.PhoneBasePageFragment;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.SmsSendCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DisplayFormat;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class PhoneSafetyInspectionUI extends PhoneBasePageFragment {

    //需要手机号码发送短信时用到
    private String phoneNumber;
    /**
     * Sent with phoneNumber in every SMS and detail request; showSmsVerify sets up its button only
     * when both values are non-empty.
     */
    private String areaCode;
    //邮箱
    private String email;
    //正在检测旋转的Icon
    private ImageView inspectingIcon;
    //检测等级Icon
    private ImageView levelIcon;
    //正在检测的UI
    private RelativeLayout inspectingLayout;
    //网络不可用的布局
    private RelativeLayout noNetworkLayout;
    //检测结果的布局
    private RelativeLayout inspectLayout;
    //检测等级描述
    private TextView levelText;
    /**
     * The one button on the result panel; each show method replaces its text and listener, so the
     * last panel shown decides what a tap does.
     */
    private TextView actionButton;
    //脱敏后的手机号
    private TextView securePhoneText;
    //协议文案
    private TextView protocolText;
    /**
     * Created in onViewCreated only when pageAction is neither 0 nor -300; used for operator auth,
     * protocol text and one-key login.
     */
    private PhoneBindHelper inspector;
    /**
     * Filled only by a successful operator auth call (pageAction 6, 11, 12), sent in the check
     * request, forwarded to later pages, and cleared by clearHiddenPhone before a retry.
     */
    private String hiddenPhoneNum;
    /**
     * Picks the page each router opens: 2 opens bind phone, 6 opens modify-password verify, 7 and
     * 12 open change phone, 8 and 11 open the password pages. A value of 0 closes the page and
     * -300 shows the blocked panel at once.
     */
    private int pageAction;
    /**
     * Values 200–204 make onHiddenChanged replay the stored result, and handleVerifyAction maps
     * each of them to a follow-up page.
     */
    private int uiAction;
    //原为绑定至相同的手机
    private boolean bindPhoneEqualsMobile = false;
    //检测结果
    private CheckEnvResult inspectInfo;
    //检测请求与延时两项任务的完成计数
    private AtomicInteger callbackCount = new AtomicInteger();
    //判断是否是验证完成后进入到第二次安全检测，true是，false不是
    private boolean fromSecondInspect = false;
    /**
     * Holds at most one spinner animation; startSpinner stops any earlier one first, and
     * stopAnimation sets this to null so repeated stops do nothing.
     */
    private ValueAnimator mAnimator;
    /**
     * Posts the 3-second timer on the Looper of the thread that built the fragment; onDestroyView
     * removes pending posts so the timer never runs after the views are gone.
     */
    private final Handler mHandler = new Handler();

    /**
     * Passes -300 so onViewCreated skips the check and shows the blocked panel straight away.
     */
    public static void launch(PuiPresenterActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", -300);
        activity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_safety_inspection;
    }

    /**
     * Only the five page arguments are saved; the check result, hidden number and tokens are not,
     * so a recreated page starts the check again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", pageAction);
        outState.putInt("UI_ACTION", uiAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A first start reads arguments from the host activity's extra data, while a recreated
        // page reads the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            loadPageArgs();
        } else {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            uiAction = savedInstanceState.getInt("UI_ACTION");
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        // getInt returns 0 when the key is missing, so a page with no action leaves at once,
        // before any view lookup.
        if (pageAction == 0) {
            hostActivity.handleBackPressed();
            return;
        }
        // These three layouts are looked up before the -300 branch because showBlockedLevel
        // toggles all of them.
        inspectingLayout = (RelativeLayout) rootView.findViewById(AccountResources.id.rl_inspecting);
        noNetworkLayout = (RelativeLayout) rootView.findViewById(AccountResources.id.rl_no_network);
        inspectLayout = (RelativeLayout) rootView.findViewById(AccountResources.id.rl_inspect);
        inspectingIcon = (ImageView) rootView.findViewById(AccountResources.id.iv_inspecting_outer);
        //-300：直接展示拦截结果
        if (pageAction == -300) {
            showBlockedLevel();
            return;
        }
        // The login cache is cleared before the first check so the new check starts from an empty
        // state.
        inspector = new PhoneBindHelper();
        inspector.clearLoginCache();
        checkNetworkAndLoad();
    }

    /**
     * Re-reads the arguments because the host may have set new extra data before showing this page
     * again. For uiAction 200–204 it replays the result already stored in LoginManager instead of
     * sending a new request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadPageArgs();
            switch (uiAction) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    startSpinner();
                    checkLoginInspect();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Only a Bundle is read; any other extra leaves every field at its previous value. uiAction
     * defaults to 0, which no switch handles.
     */
    private void loadPageArgs() {
        Object extra = hostActivity.getExtraData();
        if (extra instanceof Bundle) {
            Bundle bundle = (Bundle) extra;
            pageAction = bundle.getInt("page_action_vcode");
            uiAction = bundle.getInt("UI_ACTION", 0);
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            email = bundle.getString("email");
        }
    }

    private void checkNetworkAndLoad() {
        // Resets the count on each attempt so the request and timer of this attempt are counted
        // together; a retry from the no-network panel starts again from 0.
        callbackCount.set(0);
        // A null network info means no connection, so the retry panel is shown and no request is
        // sent.
        if (NetworkUtils.getNetworkInfo((Context) hostActivity) == null) {
            showNoNetwork();
        } else {
            runInspection();
        }
    }

    private void showNoNetwork() {
        inspectingLayout.setVisibility(View.GONE);
        inspectLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // Tapping anywhere on the no-network panel runs the whole network check and load again.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndLoad();
            }
        });
    }


    //开始旋转的方法
    private void startSpinner() {
        // Returns early once the fragment is detached, because this can be called from async paths
        // after the page has gone.
        if (!isAdded()) return;
        // Stops any running animator first, so a repeat call never leaves two animators rotating
        // the same icon.
        stopAnimation();
        inspectingLayout.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        inspectLayout.setVisibility(View.GONE);
        // Rotates from 0 to 360 degrees every 600 ms at constant speed and repeats until
        // stopAnimation; for example, 150 ms into a turn the icon is at 90 degrees.
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(600);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                inspectingIcon.setRotation((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void runInspection() {
        startSpinner();
        // Only these three actions first ask the operator for the hidden phone number; every other
        // action starts the check at once.
        if (pageAction == 6 ||
                pageAction == 11 ||
                pageAction == 12) {
            fetchHiddenPhone();
        } else {
            waitForBothResults();
        }
    }

    private void fetchHiddenPhone() {
        // Success and failure both go on to the check; on failure hiddenPhoneNum keeps its earlier
        // value, which is null on a first run.
        inspector.checkOperatorAuth(hostActivity, new ResultListener2() {
            @Override
            public void onSuccess(String data) {
                hiddenPhoneNum = data;
                waitForBothResults();
            }

            @Override
            public void onFailed(String code, String msg) {
                waitForBothResults();
            }
        });
    }

    /**
     * 发起检测请求并至少等待3秒，二者都完成（不管成功或失败）后展示安全检测结果
     */
    private void waitForBothResults() {
        // The request is sent before the timer is posted. Whichever of the two ends second
        // triggers the result. Example: if the request returns at 1 s, the count becomes 1 and the
        // timer at 3 s makes it 2. If the request takes 5 s, the timer makes it 1 and the response
        // at 5 s makes it 2.
        requestInspectInfo();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBothDone()) {
                    proceedToResult();
                }
            }
        }, 3000);
    }

    /**
     * Sets fromSecondInspect, which later turns off the loading dialog in onActivityResult and is
     * passed on to the code pages. Level 1 opens a page by uiAction, level 2 verifies at once by
     * authType, and level 3 blocks. With no stored result it does nothing.
     */
    private void checkLoginInspect() {
        fromSecondInspect = true;
        CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
        if (result == null) return;
        switch (result.getLevel()) {
            case 1:
                handleVerifyAction();
                break;
            case 2:
                dispatchAuthType(result.getAuthType());
                break;
            case 3:
                showBlockedLevel();
                break;
            default:
                break;
        }
    }

    /**
     * Value 204 always opens change phone with page action 7, whatever the current pageAction is.
     */
    private void handleVerifyAction() {
        switch (uiAction) {
            case 200:
            case 201:
                openModifyPwdApply();
                break;
            case 202:
                openModifyPwdVerify(false);
                break;
            case 203:
                openBindPhone();
                break;
            case 204:
                openChangePhone(7);
                break;
            default:
                break;
        }
    }

    // 检测以后，根据authType判断不同的校验方式进行校验
    private void dispatchAuthType(int authType) {
        switch (authType) {
            //短信验证
            case 1:
            case 6:
            case 7:
                requestSmsCode(false);
                break;
            //滑动验证后发送短信
            case 2: {
                String verifyToken = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(verifyToken)) {
                    // Request code 101 makes onActivityResult send an SMS code after the verify
                    // page returns.
                    startAuthActivity(hostActivity, LoginTypeMapper.mapLoginType(pageAction), 101, this, verifyToken);
                } else {
                    requestSmsCode(false);
                }
                break;
            }
            //滑动验证
            case 3: {
                String token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    // Request code 100 makes onActivityResult open the page chosen by pageAction
                    // through handleVerifyResult.
                    startAuthActivity(hostActivity, LoginTypeMapper.mapLoginType(pageAction), 100, this, token);
                } else {
                    requestSmsCode(false);
                }
                break;
            }
            case 4:
                //检测超频
                showOverLimitTips();
                break;
            case 5:
                //邮箱
                requestEmailCode(false);
                break;
            //账号风险拦截
            case 8:
                showBlockedLevel();
                break;
            //滑动验证后发送邮件
            case 9: {
                String token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    // Request code 102 makes onActivityResult send an email code after the verify
                    // page returns.
                    startAuthActivity(hostActivity, LoginTypeMapper.mapLoginType(pageAction), 102, this, token);
                } else {
                    requestEmailCode(false);
                }
                break;
            }
            // Case 10 is handled here with no action and no log entry.
            case 10:
                break;
            default:
                LogBuffer.log("PhoneSafetyInspectionUI", "authType is Not in");
                break;
        }
    }

    /**
     * Clears the refresh token, auth token, fingerprint key, session id and the stored result
     * first, so nothing from an earlier check leaks into this one or its follow-up pages.
     */
    private void requestInspectInfo() {
        LoginHelper.getInstance().setRefreshToken(null);
        LoginHelper.getInstance().setAuthToken(null);
        LoginHelper.getInstance().setFingerprintKey(null);
        LoginHelper.getInstance().setSessionId(null);
        LoginManager.getInstance().setCheckEnvResult((CheckEnvResult) null);
        int loginType = LoginTypeMapper.mapLoginType(pageAction);
        // The login type comes from pageAction; hiddenPhoneNum may be null or cleared when the
        // operator step was skipped, failed or reset.
        PassportNetApi.sendSmsCodeWithType(hiddenPhoneNum, phoneNumber, areaCode,
                loginType,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((CheckEnvResult) obj);
                    }

                    @Override
                    public void onFailure(Object obj) {
                        // A non-String value, null included, falls back to the default error text.
                        // The spinner stops and closing the dialog leaves the page; the count is
                        // not touched, so the result panel is not shown.
                        String message = obj instanceof String ? (String) obj : hostActivity.getString(AccountResources.string.psdk_security_inspect_error);
                        stopAnimation();
                        ConfirmDialog.showErrorDialog(hostActivity, message, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                hostActivity.handleBackPressed();
                            }
                        });
                    }

                    public void handleResult(CheckEnvResult result) {
                        // Only code "A00000" stores the result; any other code goes to onFailure
                        // with the server message.
                        if ("A00000".equals(result.getCode())) {
                            inspectInfo = result;
                            LoginManager.getInstance().setCheckEnvResult(result);
                            // When a token comes back, completion is counted by the detail
                            // request's callbacks instead of here, so each round still counts
                            // once.
                            if (!PBUtils.isNullOrEmpty(result.getToken())) {
                                LoginHelper.getInstance().setRefreshToken(result.getToken());
                                requestSecurityDetail(result);
                            } else if (isBothDone()) {
                                proceedToResult();
                            }
                        } else {
                            onFailure(result.getMsg());
                        }
                    }
                });
    }


    /**
     * Fetches the data from which the auth token is taken. A failure still counts as done, so the
     * result shows with no auth token and the token-based routes fall back to sending codes or to
     * the default page.
     */
    private void requestSecurityDetail(final CheckEnvResult result) {
        PassportNetApi.verifyCenterInit(phoneNumber, areaCode,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleCardInfo((CardInfo) obj);
                    }

                    @Override
                    public void onFailure(Object obj) {
                        if (isBothDone()) {
                            proceedToResult();
                        }
                    }

                    public void handleCardInfo(CardInfo cardInfo) {
                        // Success is read from the card's name field; any other value goes to
                        // onFailure with the card's title.
                        if ("A00000".equals(cardInfo.getName())) {
                            // For level 2 with authType 3 the token is taken from the icon URL
                            // field; every other result takes it from the URL field.
                            if (result.getLevel() == 2 && result.getAuthType() == 3) {
                                LoginHelper.getInstance().setAuthToken(cardInfo.getIconUrl());
                            } else {
                                LoginHelper.getInstance().setAuthToken(cardInfo.getUrl());
                            }
                            if (isBothDone()) {
                                proceedToResult();
                            }
                        } else {
                            onFailure(cardInfo.getTitle());
                        }
                    }
                });
    }

    /**
     * Each call adds one, so it must be called exactly once per finished task. It returns true on
     * the second and any later call since the last reset: calls give 1 → false, 2 → true, 3 →
     * true.
     */
    private boolean isBothDone() {
        int count = callbackCount.incrementAndGet();
        return count >= 2;
    }


    private void proceedToResult() {
        // The spinner always stops, but only the listed actions go on to a panel; any other action
        // leaves the inspecting layout on screen with a still icon.
        stopAnimation();
        switch (pageAction) {
            case 2:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
                showInspectResult();
                break;
            default:
                break;
        }
    }

    /**
     * needLogin is passed through unchanged; when verification completes, the stored result is
     * replayed through checkLoginInspect.
     */
    private void openModifyPwdVerify(boolean needLogin) {
        AccountVerifier.setMainDeviceWithCallback(hostActivity, hiddenPhoneNum, getPageAction(), phoneNumber, areaCode, email, needLogin,
                getRpage(), new VerifyCallback() {
                    @Override
                    public void onComplete() {
                        checkLoginInspect();
                    }
                });
    }

    /**
     * Used when the check has no usable result or no slide token is stored; it opens the page for
     * pageAction without verifying.
     */
    private void fallbackToDefaultPage() {
        switch (pageAction) {
            case 2:
                openBindPhone();
                break;
            case 6:
                openModifyPwdVerify(false);
                break;
            case 8:
                openPwdEntrance();
                break;
            case 11:
                openPwdApplyAgain();
                break;
            case 7:
            case 12:
                openChangePhone(pageAction);
                break;
            default:
                break;
        }
    }

    private void openPwdEntrance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        hostActivity.showPageWithData(AccountPage.MODIFY_PWD_ENTRANCE.ordinal(), bundle);
    }

    /**
     * Always sends page action 2 to the bind page, whatever the current pageAction is.
     */
    private void openBindPhone() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        hostActivity.showPageWithData(AccountPage.BIND_PHONE_NUMBER.ordinal(), bundle);
    }


    /**
     * Level 1 panel; it relies on initViews having filled levelIcon, levelText and actionButton,
     * which showInspectResult does first.
     */
    private void showNoVerifyView() {
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        levelIcon.setImageResource(AccountResources.drawable.psdk_icon_inspect_level1);
        setLevelText();
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("modpsd_noverify_button", "modpsd_noverify");
                onNoVerifyClicked();
            }
        });
    }

    /**
     * Also reached after a successful one-key verification, so most branches close the loading
     * dialog shown then. Case 6 leaves it open and asks for login.
     */
    private void onNoVerifyClicked() {
        switch (pageAction) {
            case 2:
                hostActivity.dismissLoadingDialog();
                openBindPhone();
                break;
            case 6:
                openModifyPwdVerify(true);
                break;
            case 8:
            case 11:
                hostActivity.dismissLoadingDialog();
                openModifyPwdApply();
                break;
            case 7:
            case 12:
                hostActivity.dismissLoadingDialog();
                openChangePhone(pageAction);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter hides the field of the same name. The equality flag is set to true only by a
     * successful one-key verification with pageAction 12.
     */
    private void openChangePhone(int pageAction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putBoolean("is_bind_phoneNum_equals_mobile_num", bindPhoneEqualsMobile);
        hostActivity.showPageWithDataDefault(AccountPage.CHANGE_PHONE.ordinal(), bundle);
    }

    //无需验证，设置等级描述和对应按钮的文案
    private void setLevelText() {
        // Sets the level 1 description and the button label for pageAction; actions not listed
        // keep whatever text the layout already has.
        switch (pageAction) {
            case 2:
                levelText.setText(AccountResources.string.psdk_inspect_bind_phone_level1);
                actionButton.setText(AccountResources.string.psdk_inspect_bind_phone);
                break;
            case 6:
                // A main device status of "1" picks the change-main-device text; any other value,
                // null included, picks the set-main-device text.
                if ("1".equals(LoginHelper.getInstance().getMainDeviceStatus())) {
                    levelText.setText(AccountResources.string.psdk_inspect_change_main_device_level1);
                    actionButton.setText(AccountResources.string.psdk_inspect_change_main_device);
                } else {
                    levelText.setText(AccountResources.string.psdk_inspect_set_main_device_level1);
                    actionButton.setText(AccountResources.string.psdk_inspect_set_main_device);
                }
                break;
            case 7:
            case 12:
                levelText.setText(AccountResources.string.psdk_inspect_change_phone_level1);
                actionButton.setText(AccountResources.string.psdk_inspect_change_phone);
                break;
            case 8:
                levelText.setText(AccountResources.string.psdk_inspect_pwd_level0);
                actionButton.setText(AccountResources.string.psdk_modify_pwd_title);
                PassportPingback.sendPingback("modpsd_noverify");
                break;
            case 11:
                levelText.setText(AccountResources.string.psdk_inspect_pwd_level0);
                actionButton.setText(AccountResources.string.psdk_modify_pwd_title);
                PassportPingback.sendPingback("modpsd_noverify");
                break;
            default:
                break;
        }
    }

    /**
     * Level 2 panel chosen by authType. Type 3 goes straight to the token verify page without a
     * button, and type 10 shows one-key verification.
     */
    private void showInspectTypeView(int authType) {
        switch (authType) {
            case 1:
            case 2:
            case 4:
                showSmsVerify(authType);
                break;
            case 3:
                tryTokenVerify();
                break;
            case 5:
            case 9:
                showEmailVerify(authType);
                break;
            case 8:
                showBlockedLevel();
                break;
            case 10:
                showOneKeyVerify();
                break;
            default:
                LogBuffer.log("PhoneSafetyInspectionUI", "not in switch case : " + authType);
                break;
        }

    }

    // 一键验证本机号码
    private void showOneKeyVerify() {
        // initViews runs only if the panel views were never looked up, so calling this several
        // times keeps the same view references.
        if (levelIcon == null) {
            this.initViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        protocolText.setVisibility(View.VISIBLE);
        securePhoneText.setVisibility(View.VISIBLE);
        setLevelTwoText();
        // The hidden number is shown with a fixed +86 prefix; the protocol text is filled by the
        // inspector.
        securePhoneText.setText("+86 " + hiddenPhoneNum);
        inspector.setProtocolText(hostActivity, protocolText);
        actionButton.setText(AccountResources.string.psdk_one_key_verify_phone);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendEvent("modpsd_smsverify_button", "modpsd_noverify");
                startOneKeyVerify();
            }
        });
    }

    /**
     * Request code 100 brings the user back through handleVerifyResult. With no stored token, the
     * page for pageAction opens directly.
     */
    private void tryTokenVerify() {
        String token = LoginHelper.getInstance().getAuthToken();
        if (!TextUtils.isEmpty(token)) {
            int loginType = LoginTypeMapper.mapLoginType(pageAction);
            startAuthActivity(hostActivity, loginType, 100, this, token);
        } else {
            fallbackToDefaultPage();
            LogBuffer.log("PhoneSafetyInspectionUI", "no slide token ,so jumpTo default page");
        }
    }


    /**
     * Every listed action shows the same blocked panel; actions 8 and 11 also send a pingback. Any
     * other action shows nothing new.
     */
    private void showBlockedView() {
        switch (pageAction) {
            case 2:
            case 6:
            case 7:
            case 12:
                showBlockedLevel();
                break;
            case 8:
                showBlockedLevel();
                PassportPingback.sendPingback("modpsd_hiskblock");
                break;
            case 11:
                showBlockedLevel();
                PassportPingback.sendPingback("modpsd_hiskblock");
                break;
            default:
                break;
        }
    }

    private void showInspectResult() {
        // A missing result or one whose code is not "A00000" skips the panel and opens the default
        // page for pageAction.
        if (inspectInfo == null || !"A00000".equals(inspectInfo.getCode())) {
            fallbackToDefaultPage();
        } else {
            // Runs on every result, which resets the panel's view visibility even if it was set up
            // before.
            this.initViews();
            switch (inspectInfo.getLevel()) {
                case 1:
                    showNoVerifyView();
                    break;
                case 2:
                    showInspectTypeView(inspectInfo.getAuthType());
                    break;
                case 3:
                    showBlockedView();
                    break;
                default:
                    LogBuffer.log("PhoneSafetyInspectionUI", inspectInfo.toString());
                    break;

            }
        }
    }

    /**
     * The hostActivity parameter hides the field; the request code comes back in onActivityResult,
     * where 100, 101 and 102 each pick a follow-up.
     */
    private void startAuthActivity(PuiPresenterActivity hostActivity, int loginType, int requestCode, Fragment targetFragment, String token) {
        PassportHelper.startVerifyPage(hostActivity, targetFragment, requestCode, token, loginType);
    }

    /**
     * Looks up the result panel's views and hides the secure phone and protocol texts; one-key
     * verification is the only panel that shows them again.
     */
    private void initViews() {
        rootView.findViewById(AccountResources.id.tv_problems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportCore.getInstance().openProblemPage(hostActivity);
            }
        });
        inspectingLayout.setVisibility(View.GONE);
        rootView.findViewById(AccountResources.id.rl_inspect).setVisibility(View.VISIBLE);
        levelIcon = (ImageView) rootView.findViewById(AccountResources.id.iv_inspect);
        actionButton = (TextView) rootView.findViewById(AccountResources.id.tv_inspect_btn1);
        levelText = (TextView) rootView.findViewById(AccountResources.id.tv_inspect);
        securePhoneText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_secure_phonenum);
        protocolText = (TextView) rootView.findViewById(AccountResources.id.psdk_tv_protocol);
        securePhoneText.setVisibility(View.GONE);
        protocolText.setVisibility(View.GONE);
    }

    /**
     * Sends a back-press pingback for the level of the last result; if no check has finished,
     * nothing is sent.
     */
    private void reportBackClick() {
        if (inspectInfo == null) return;
        switch (inspectInfo.getLevel()) {
            case 1:
                //退出安全检测页面
                PassportPingback.sendEvent("modpsd_noverify_back", "modpsd_noverify");
                break;
            case 2:
                //退出安全检测页面
                PassportPingback.sendEvent("modpsd_smsverify_back", "modpsd_noverify");
                break;
            case 3:
                //退出安全检测页面
                PassportPingback.sendEvent("modpsd_hiskblock_back", "modpsd_noverify");
                break;
            default:
                break;
        }
    }

    /**
     * Reachable from the -300 path before any check exists, so it looks up views itself. Its
     * button closes the page.
     */
    private void showBlockedLevel() {
        if (levelIcon == null) {
            this.initViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        levelIcon.setImageResource(AccountResources.drawable.psdk_icon_inspect_level3);
        levelText.setText(AccountResources.string.psdk_inspect_pwd_level3);
        actionButton.setText(AccountResources.string.psdk_iknown);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出安全检测页面
                PassportPingback.sendEvent("modpsd_hiskblock_button", "modpsd_noverify");
                hostActivity.handleBackPressed();
            }
        });
    }

    /**
     * The button is set up only when an email is known; with none, its text and listener stay as
     * they were.
     */
    private void showEmailVerify(final int authType) {
        if (levelIcon == null) {
            this.initViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        securePhoneText.setVisibility(View.GONE);
        protocolText.setVisibility(View.GONE);
        setLevelTwoText();
        if (!TextUtils.isEmpty(email)) {
            final String hiddenEmail = DisplayFormat.maskEmail(email);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(String.format(hostActivity.getString(AccountResources.string.psdk_modify_pwd_entrance_email_full), hiddenEmail));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("modpsd_emailverify_button", "modpsd_noverify");
                    // Type 5 sends the email code at once. Type 9 first opens the slide verify
                    // page with request code 102 when a token is stored, otherwise it also sends
                    // the code directly.
                    if (authType == 5) {
                        sendEmailCode();
                    } else if (authType == 9) {
                        String token = LoginHelper.getInstance().getAuthToken();
                        if (!TextUtils.isEmpty(token)) {
                            int loginType = LoginTypeMapper.mapLoginType(pageAction);
                            startAuthActivity(hostActivity, loginType, 102, PhoneSafetyInspectionUI.this, token);
                        } else {
                            sendEmailCode();
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards every contact field and the hidden number so the apply page does not need to check
     * again.
     */
    private void openModifyPwdApply() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putString("email", email);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        hostActivity.showPageWithDataDefault(AccountPage.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    private void openPwdApplyAgain() {
        openModifyPwdApply();
    }

    /**
     * The button is set up only when both phone and area code are known; the number is masked
     * before it is shown.
     */
    private void showSmsVerify(final int authType) {
        if (levelIcon == null) {
            this.initViews();
        }
        inspectLayout.setVisibility(View.VISIBLE);
        inspectingLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        protocolText.setVisibility(View.GONE);
        securePhoneText.setVisibility(View.GONE);
        setLevelTwoText();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            String hiddenPhone = LoginUiHelper.maskPhone(areaCode, phoneNumber);
            // Checked before getString, which needs the fragment to be attached to its activity.
            if (!isAdded()) {
                return;
            }
            actionButton.setText(String.format(hostActivity.getString(AccountResources.string.psdk_modify_pwd_entrance_phone_full), hiddenPhone));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.sendEvent("modpsd_smsverify_button", "modpsd_noverify");
                    onSmsVerifyClicked(authType);
                }
            });
        }
    }

    /**
     * Sets the level 2 icon and the description for pageAction; the button text is set by the
     * caller.
     */
    private void setLevelTwoText() {
        levelIcon.setImageResource(AccountResources.drawable.psdk_icon_inspect_level2);
        switch (pageAction) {
            case 2:
                levelText.setText(AccountResources.string.psdk_inspect_bind_phone_level2);
                break;
            case 6:
                if ("1".equals(LoginHelper.getInstance().getMainDeviceStatus())) {
                    levelText.setText(AccountResources.string.psdk_inspect_change_main_device_level2);
                } else {
                    levelText.setText(AccountResources.string.psdk_inspect_set_main_device_level2);
                }
                break;
            case 7:
            case 12:
                levelText.setText(AccountResources.string.psdk_inspect_change_phone_level2);
                break;
            case 8:
            case 11:
                levelText.setText(AccountResources.string.psdk_inspect_pwd_level12);
                break;
            default:
                break;
        }
    }

    /**
     * Type 4 shows the over-limit toast instead of sending; any other type not listed does
     * nothing.
     */
    private void onSmsVerifyClicked(int authType) {
        switch (authType) {
            case 1:
                sendSmsCode();
                break;
            //滑动验证后发送短信
            case 2: {
                String token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    int loginType = LoginTypeMapper.mapLoginType(pageAction);
                    startAuthActivity(hostActivity, loginType, 101, this, token);
                } else {
                    sendSmsCode();
                }
                break;
            }
            case 4:
                showOverLimitTips();
                break;
            default:
                break;
        }
    }

    private void startOneKeyVerify() {
        // The loading dialog stays open on success until onNoVerifyClicked closes it; on failure
        // it is closed before the error dialog appears.
        hostActivity.showLoading((String) null);
        int loginType = LoginTypeMapper.mapLoginType(getPageAction());
        inspector.requestOneKeyLogin(hostActivity, loginType, new ResultListener2() {

            @Override
            public void onSuccess(String data) {
                if (pageAction == 12) {
                    bindPhoneEqualsMobile = true;
                }
                onNoVerifyClicked();
            }

            @Override
            public void onFailed(String code, String msg) {
                hostActivity.dismissLoadingDialog();
                showVerifyError(msg);
            }
        });
    }

    /**
     * An empty server message is replaced by a text chosen by pageAction; closing the dialog
     * starts the check again.
     */
    private void showVerifyError(String message) {
        if (PBUtils.isNullOrEmpty(message)) {
            message = getVerifyFailedMessage(pageAction);
        }
        ConfirmDialog.showErrorDialog(hostActivity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resetAndRetry();
            }
        });
    }

    /**
     * Only pageAction 2 has fallback text; every other action returns null for the dialog.
     */
    private String getVerifyFailedMessage(int pageAction) {
        switch (pageAction) {
            case 2:
                return hostActivity.getString(AccountResources.string.psdk_mobile_verify_failed_and_enter_bind_phone);
        }
        return null;
    }

    /**
     * Restarts only the request, with no new timer, and callbackCount is not reset. After a
     * finished round the count is already 2 or more, so the next completion alone shows the
     * result.
     */
    private void resetAndRetry() {
        clearHiddenPhone();
        startSpinner();
        requestInspectInfo();
    }

    private void clearHiddenPhone() {
        hiddenPhoneNum = "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending timer posts are removed so proceedToResult never runs against destroyed views.
        mHandler.removeCallbacksAndMessages(null);
        stopAnimation();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // Listeners are removed before cancel so no final update touches the icon.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only the back key sends the level pingback; every key event then goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportBackClick();
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected String getRpage() {
        return null;
    }

    private void sendEmailCode() {
        requestEmailCode(true);
    }

    /**
     * Account and device key come from LoginHelper, so they must be set before this runs; the
     * result goes to emailCallback.
     */
    private void requestEmailCode(final boolean showLoading) {
        if (showLoading) {
            hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        }
        String account = LoginHelper.getInstance().getAccount();
        String appVcode = LoginHelper.getInstance().getDeviceKey();
        PassportNetApi.verifyCenterCheck(account, appVcode, emailCallback);
    }

    /**
     * from_second_inspect tells the email code page whether this came from replaying a stored
     * result.
     */
    private void openVerifyEmailCode() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putString("email", email);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        hostActivity.showPageWithDataDefault(AccountPage.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }

    private void sendSmsCode() {
        requestSmsCode(true);
    }

    /**
     * Sends to the current phone and area code; the result goes to smsCallback, which closes any
     * loading dialog.
     */
    private void requestSmsCode(boolean showLoading) {
        if (showLoading) {
            hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        }
        String vcode = LoginHelper.getInstance().getDeviceKey();
        String account = LoginHelper.getInstance().getAccount();
        PassportNetApi.sendVerifySms(phoneNumber, account, vcode, areaCode,
                smsCallback);
    }

    /**
     * Carries the hidden number and page action so the SMS code page can go on with the same flow.
     */
    private void openVerifySmsCode() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", fromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        bundle.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        hostActivity.showPageWithDataDefault(AccountPage.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    /**
     * The same toast the SMS callback shows when the send limit is hit.
     */
    private void showOverLimitTips() {
        ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_sms_over_limit_tips));
    }

    /**
     * The returned token extra is stored as the fingerprint key before the code request or page
     * that follows.
     */
    private void saveSlideToken(Intent data) {
        String slideToken = data.getStringExtra("token");
        LoginHelper.getInstance().setFingerprintKey(slideToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results with no data are ignored, so the panel stays as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            saveSlideToken(data);
            if (requestCode == 100) {
                handleVerifyResult();
            } else if (requestCode == 101) {
                // The loading dialog shows only on the first pass; on the replay path the code is
                // sent without it.
                requestSmsCode(!fromSecondInspect);
            } else if (requestCode == 102) {
                requestEmailCode(!fromSecondInspect);
            }
        }
    }

    /**
     * Runs after the slide verify page with request code 100 returns OK; for action 6 it asks for
     * login only on the first pass.
     */
    private void handleVerifyResult() {
        switch (pageAction) {
            case 2:
                openBindPhone();
                break;
            case 6:
                openModifyPwdVerify(!fromSecondInspect);
                break;
            case 8:
                openModifyPwdApply();
                break;
            case 11:
                openModifyPwdApply();
                break;
            case 7:
            case 12:
                openChangePhone(pageAction);
                break;
            default:
                break;
        }
    }

    public int getPageAction() {
        return pageAction;
    }

    /**
     * Every branch checks isAdded first because the reply can arrive after the page has detached.
     * Only success opens the SMS code page; the other branches report and stay here.
     */
    private SmsSendCallback smsCallback = new SmsSendCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            hostActivity.dismissLoadingDialog();
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_phone_email_register_vcodesuccess);
            // The keyboard is hidden before the SMS code page opens.
            PassportHelper.hideKeyboard(hostActivity);
            openVerifySmsCode();
        }

        @Override
        public void onOverLimit() {
            if (!isAdded()) return;
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_P00174", getRpage());
            ToastUtils.showToast(hostActivity, getString(AccountResources.string.psdk_sms_over_limit_tips));
        }

        @Override
        public void onError(String code, String msg) {
            if (!isAdded()) return;
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
            ConfirmDialog.showInfoDialog(hostActivity, msg, code, getRpage());
        }

        @Override
        public void onTimeout() {
            if (!isAdded())
                return;
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Same pattern as the SMS callback but with no over-limit branch; success opens the email code
     * page.
     */
    private DeviceCallback emailCallback = new DeviceCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded())
                return;
            hostActivity.dismissLoadingDialog();
            openVerifyEmailCode();
        }

        @Override
        public void onError(String code, String msg) {
            if (!isAdded()) return;
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
            ConfirmDialog.showInfoDialog(hostActivity, msg, code, getRpage());
        }

        @Override
        public void onTimeout() {
            if (!isAdded()) return;
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
        }
    };
}
