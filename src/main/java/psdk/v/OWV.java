/*
 * Builds a paged grid of login-way buttons for the account screens and sends each tap to the
 * matching login flow. Construction inflates the layout and picks the host activity. It then
 * collects the ways that SDK config and login switches enable, splits them into pages of four for
 * the ViewPager, and draws the page indicator dots. A click dispatches on the integer type stored
 * in the tapped view's tag. Third-party and device-login results come back through the
 * ThirdPartyLogin.LoginView and DeviceLogin.Callback methods and end in finishLogin or
 * finishWithResult. WeChat and interflow broadcast receivers are registered along the way and are
 * unregistered by release.
 */
package psdk.v;

import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.bean.LoginSwitches;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.ThirdPartyAuth;
import com.iqiyi.passportsdk.multiaccount.DeviceLogin;
import com.iqiyi.passportsdk.multiaccount.DeviceLoginPresenter;
import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.keystore.FingerprintLoginHelper;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.MultiAccountDialog;
import com.iqiyi.pui.handler.LoginHandler;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.pui.login.OtherWayPagerAdapter;
import com.iqiyi.pui.login.PageDimListener;
import com.iqiyi.pui.finger.FingerLoginHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.dialog.LoginDialogPresenter;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.session.listener.AbstractUserListener;

/**
 * Serves as the click listener for the item views and as the view for the third-party login dialog
 * presenter and the device-login presenter, so results arrive on the same instance that started
 * the flow.
 */
public class OWV extends RelativeLayout implements View.OnClickListener, DeviceLogin.Callback,
        ThirdPartyLogin.LoginView {

    /**
     * Holds one dot per page, but only when there are two or more pages. With one page the list
     * stays empty, and with zero pages it stays null because setupPointIndicator returns first.
     */
    private List<View> points;
    private TextView otherWayText;
    private LoginHandler handler;
    private ViewPager viewPager;
    /**
     * Ceiling of item count divided by four, and 0 when no login way is enabled.
     */
    private int pageCount = 0;
    /**
     * Set in inflateViews before any way builder or receiver registration reads it.
     */
    private BaseAccountActivity activity;
    /**
     * Maps a page index to at most four items, in display order.
     */
    private SparseArray<List<LoginWayItem>> pages;
    private AbstractUserListener moduleCallback;
    /**
     * Login page name captured once at inflation. It picks pingback names in getRpage and switches
     * a few click branches such as LoginByMobileUI and LoginByResmsUI.
     */
    private String pageName;
    private Fragment fragment;
    private LoginDialogPresenter dialog;
    /**
     * Created only by finishLogin on international non-Taiwan builds. onMultiAccountInfo hands it
     * to the multi-account dialog, and onPhoneLoginResult uses it to verify the device.
     */
    private DeviceLogin.Presenter presenter;
    /**
     * Becomes true once checkPrimaryDevice has started the dialog login. From then on, a Facebook
     * tap goes through dialog.loginWithFragment instead of the SNS login page.
     */
    private boolean deviceChecked;
    private MultiAccountDialog accountDialog;
    /**
     * A non-null receiver means it is registered on the app context's LocalBroadcastManager. It is
     * reset to null whenever it is unregistered, so loginWithWechat can register it again.
     */
    private WxSuccessReceiver wxSuccessReceiver;
    private WxEndReceiver wxEndReceiver;
    /**
     * Stays null if the user was already logged in when the view was built.
     */
    private InterflowLoginReceiver interflowReceiver;

    // The policy checks return false when the switch config blocks the login way
    // and has already shown its message (web page or toast) instead.
    public static boolean check360WebLoginPolicyWithApps(Activity activity,
                                                         String title, String card, String tips) {
        // Reads the qqWeb channel config. The text comes from the apps present: both share plugin
        // and QQ gives the caller's title, share plugin alone gives message1, QQ alone gives
        // message2, and neither gives config.message. Example: plugin present, QQ absent, message1
        // "X", action 1 makes a toast "X" and returns false. An empty message keeps the caller's
        // title. An action other than 1 or 2, or a missing config, returns true.
        LoginSwitches.ChannelConfig config = LoginManager.getInstance().getLoginSwitches().qqWeb;
        boolean shareInstalled = isSharePluginEnabled(activity);
        boolean qqWebInstalled = isQqInstalled(activity);
        if (config != null) {
            String message = config.message;
            if (shareInstalled && qqWebInstalled) {
                message = title;
            } else if (shareInstalled) {
                message = config.message1;
            } else if (qqWebInstalled) {
                message = config.message2;
            }
            if (!TextUtils.isEmpty(message)) {
                title = message;
            }
            if (config.action == 2) {
                PWebViewActivity.start(activity, title);
                return false;
            } else if (config.action == 1) {
                ToastUtils.showToast(activity, title);
                return false;
            }
        }
        return true;

    }

    /**
     * Same action mapping as the web check, driven by the qqSdk config: a non-empty config.message
     * replaces the caller's text, action 2 opens a web page and action 1 shows a toast, both
     * returning false.
     */
    public static boolean check360LoginPolicyDefault(Activity activity, String message) {
        LoginSwitches.ChannelConfig config = LoginManager.getInstance().getLoginSwitches().qqSdk;
        if (config != null) {
            String configMessage = config.message;
            if (!TextUtils.isEmpty(configMessage)) {
                message = configMessage;
            }
            if (config.action == 2) {
                PWebViewActivity.start(activity, message);
                return false;
            } else if (config.action == 1) {
                ToastUtils.showToast(activity, message);
                return false;
            }
        }
        return true;
    }

    /**
     * WeChat variant of the policy check, reading the wx channel config with the same action 2 and
     * action 1 handling.
     */
    public static boolean checkLoginPolicyAlt(Activity activity, String message) {
        LoginSwitches.ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wx;
        if (config != null) {
            String configMessage = config.message;
            if (!TextUtils.isEmpty(configMessage)) {
                message = configMessage;
            }
            if (config.action == 2) {
                PWebViewActivity.start(activity, message);
                return false;
            } else if (config.action == 1) {
                ToastUtils.showToast(activity, message);
                return false;
            }
        }
        return true;
    }

    /**
     * Weibo web variant: the same installed-app text choice as the QQ web check, but reading wbWeb
     * and testing the Weibo package instead of QQ.
     */
    public static boolean checkLoginPolicyAltWithApps(Activity activity,
                                                      String title, String card, String tips) {
        LoginSwitches.ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wbWeb;
        boolean shareInstalled = isSharePluginEnabled(activity);
        boolean weiboInstalled = isWeiboInstalled(activity);
        if (config != null) {
            String message = config.message;
            if (shareInstalled && weiboInstalled) {
                message = title;
            } else if (shareInstalled) {
                message = config.message1;
            } else if (weiboInstalled) {
                message = config.message2;
            }
            if (!TextUtils.isEmpty(message)) {
                title = message;
            }
            if (config.action == 2) {
                PWebViewActivity.start(activity, title);
                return false;
            } else if (config.action == 1) {
                ToastUtils.showToast(activity, title);
                return false;
            }
        }
        return true;
    }

    /**
     * Weibo SDK variant of the policy check, reading the wbSdk config.
     */
    public static boolean checkLoginPolicyThird(Activity activity, String message) {
        LoginSwitches.ChannelConfig config = LoginManager.getInstance().getLoginSwitches().wbSdk;
        if (config != null) {
            String configMessage = config.message;
            if (!TextUtils.isEmpty(configMessage)) {
                message = configMessage;
            }
            if (config.action == 2) {
                PWebViewActivity.start(activity, message);
                return false;
            } else if (config.action == 1) {
                ToastUtils.showToast(activity, message);
                return false;
            }
        }
        return true;
    }

    /**
     * The share plugin's availability is decided entirely by the SDK config object for the given
     * context.
     */
    public static boolean isSharePluginEnabled(Context context) {
        return PassportCore.getInstance().getConfig().isPluginEnabled(context);
    }

    /**
     * An app counts as installed when PackageManager returns package info for its package name.
     * NameNotFoundException is the not-installed case and yields false rather than propagating.
     */
    public static boolean isWeiboInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same package lookup as isWeiboInstalled, against the QQ package name.
     */
    public static boolean isQqInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the QQ item is offered is decided by LoginConditions.isPhoneLoginEnabled for the
     * host activity.
     */
    public boolean isQqLoginEnabled() {
        return LoginConditions.isPhoneLoginEnabled(activity);
    }

    /**
     * Whether the Weibo item is offered is decided by LoginConditions.isSecondaryLoginEnabled for
     * the host activity.
     */
    public boolean isWeiboLoginEnabled() {
        return LoginConditions.isSecondaryLoginEnabled(activity);
    }

    /**
     * Both constructors go through initView, so code-built and XML-inflated instances end up with
     * the same state.
     */
    public OWV(Context context) {
        super(context);
        initView(context);
    }

    public OWV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * -1 disables filtering. Any other value makes addLoginWays drop every item whose type equals
     * it.
     */
    private int filterType = -1;

    /**
     * inflateViews must run first because it assigns activity and dialog, which the way builders
     * in setupPager and the receiver registration below dereference.
     */
    private void initView(Context context) {
        inflateViews(context);
        setupPager(context);
        if (!PassportClient.isLoggedIn()) {
            // Registered with the host activity's LocalBroadcastManager. The same instance is used
            // again when release unregisters it.
            interflowReceiver = new InterflowLoginReceiver(activity);
            LocalBroadcastManager.getInstance(activity).registerReceiver(interflowReceiver, new IntentFilter("BRORDCAST_INTERFLOW_LOGIN_SUCCESS"));
        }

    }

    /**
     * Pages must be built before the adapter is created, and the indicator must be set up before
     * PageDimListener receives the points list.
     */
    private void setupPager(Context context) {
        buildPages();
        OtherWayPagerAdapter adapter = new OtherWayPagerAdapter(context, pages, this);
        viewPager.setAdapter(adapter);
        setupPointIndicator(context);
        PageDimListener changeListener = new PageDimListener(points);
        viewPager.addOnPageChangeListener(changeListener);
    }

    /**
     * The layout is inflated into this view. The context must be a BaseAccountActivity or a
     * PuiPresenterActivity, because the else branch casts unconditionally and any other context
     * throws ClassCastException.
     */
    private void inflateViews(Context context) {
        inflate(context, R.layout.psdk_other_login_way, this);
        pageName = LoginManager.getInstance().getLoginPage();
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        otherWayText = (TextView) findViewById(R.id.ptv_other_way);
        if (context instanceof BaseAccountActivity) {
            activity = (BaseAccountActivity) context;
        } else {
            activity = (PuiPresenterActivity) context;
        }
        // The presenter gets this view as its LoginView, so its loading and result callbacks land
        // in the methods further down.
        dialog = new LoginDialogPresenter(this);
    }

    // Splits the available login ways into pages of four.
    private void buildPages() {
        List<LoginWayItem> list = new ArrayList<>();
        // Taiwan builds use the shorter addBasicWays set. Other builds get the full addLoginWays
        // set.
        if (PassportCore.getSdkSettings().isTaiwan()) {
            addBasicWays(list);
        } else {
            addLoginWays(list);
        }
        // Ceiling division: 8 items give 8 / 4 = 2 pages, while 9 items give 9 / 4 + 1 = 3 pages.
        if (list.size() > 0) {
            if (list.size() % 4 == 0) {
                pageCount = list.size() / 4;
            } else {
                pageCount = list.size() / 4 + 1;
            }
        }
        pages = new SparseArray<>();
        int start = 0;
        int end;
        for (int i = 0; i < pageCount; i++) {
            if (list.size() > 0) {
                end = start + 4;
                List<LoginWayItem> subList;
                // On the last page the slice stops one short of the end and the final element is
                // appended separately. Example with 9 items on page 2: start 8, end 12, subList(8,
                // 8) is empty, then item 8 is added, giving one item. Earlier pages take
                // subList(start, start + 4).
                if (end >= list.size()) {
                    subList = new ArrayList<>(list.subList(start, list.size() - 1));
                    subList.add(list.get(list.size() - 1));
                } else {
                    subList = new ArrayList<>(list.subList(start, end));
                }
                pages.put(i, subList);
                // Each full page advances the start by exactly four items.
                start = end;

            } else {
                pages.put(0, new ArrayList<LoginWayItem>(0));
            }
        }

    }

    /**
     * The order of the add calls is the order of the buttons across the pages. The interflow item
     * (type 14) comes first whenever interflow is enabled in config and available on the device.
     */
    private void addLoginWays(List<LoginWayItem> list) {
        if (PassportCore.getInstance().getConfig().isInterflowEnabled()
                && InterflowSdk.isInterflowAvailable(activity)) {
            list.add(new LoginWayItem(14, R.string.psdk_sms_iqiyi, R.drawable.psdk_share_login_iqiyi));
        }
        // Each helper adds its item only when its own condition holds, so pages shrink when ways
        // are unavailable.
        addFingerWay(list);
        addPhoneWay(list);
        addFacebookWay(list);
        addWeixinWay(list);
        addQqWay(list);
        addQrWay(list);
        addPwdWay(list);
        addWeiboWay(list);
        if (PassportCore.getInstance().getConfig().isBaiduEnabled()) {
            list.add(new LoginWayItem(5, R.string.psdk_sns_title_baidu, R.drawable.psdk_share_baidu));
        }
        // The Huawei item (type 9) and the Xiaomi item (type 4) exclude each other. When
        // isLoginBlocked is true, the dialog also gets the activity attached and Xiaomi is not
        // considered at all.
        if (PassportHelper.isLoginBlocked(getContext())) {
            dialog.onActivityAttached(activity);
            list.add(new LoginWayItem(9, R.string.psdk_sns_title_huawei, R.drawable.psdk_share_huawei));
        }
        else if (PassportCore.getInstance().getConfig().isXiaomiEnabled() && NetworkUtils.isXiaomiSupported()) {
            list.add(new LoginWayItem(4, R.string.psdk_sns_title_xiaomi, R.drawable.psdk_share_xiaomi));
        }
        // Items are collected first and removed afterwards, because removing from the list while
        // the for-each loop runs would throw ConcurrentModificationException.
        if (filterType != -1) {
            List<LoginWayItem> removeList = new ArrayList<>();
            for (LoginWayItem item : list) {
                if (filterType == item.type) {
                    removeList.add(item);
                }
            }
            list.removeAll(removeList);
        }
    }


    /**
     * This set has no interflow, Weibo, Baidu, Huawei or Xiaomi item, and it places QR and
     * password before WeChat and QQ.
     */
    private void addBasicWays(List<LoginWayItem> list) {
        addFingerWay(list);
        addPhoneWay(list);
        addFacebookWay(list);
        addQrWay(list);
        addPwdWay(list);
        addWeixinWay(list);
        addQqWay(list);
    }

    /**
     * The phone slot always yields one item. Type 15 (one-key) is used only when one-key is
     * enabled, available for the activity and the prefetch is valid. Otherwise type 11 (SMS) is
     * used, with the same title and icon.
     */
    private void addPhoneWay(List<LoginWayItem> list) {
        boolean onekeyEnabled = PassportCore.getInstance().getConfig().isOnekeyEnabled();
        boolean onekeyLoginAvailable = PassportHelper.isOneKeyLoginAvailable(activity);
        boolean prefetchValid = PassportHelper.isPrefetchValid();
        if (onekeyEnabled && onekeyLoginAvailable && prefetchValid) {
            list.add(new LoginWayItem(15, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
        } else {
            addSmsWay(list);
        }
    }

    /**
     * The password item has no condition and is present in both the full and the basic set.
     */
    private void addPwdWay(List<LoginWayItem> list) {
        list.add(new LoginWayItem(13, R.string.psdk_title_my_account_pwd_login, R.drawable.psdk_share_login_pwd));
    }

    private void addQrWay(List<LoginWayItem> list) {
        // Added only when QR login is enabled in config.
        if (PassportCore.getInstance().getConfig().isQrLoginEnabled()) {
            list.add(new LoginWayItem(12, R.string.psdk_title_my_account_scan_login, R.drawable.psdk_share_login_qr));
        }
    }

    private void addFacebookWay(List<LoginWayItem> list) {
        // Added only when the build is not international. It also runs checkPrimaryDevice as a
        // side effect, which may start the dialog login during page building.
        if (!PassportCore.getSdkSettings().isInternational()) {
            checkPrimaryDevice(activity);
            list.add(new LoginWayItem(7, R.string.psdk_sns_title_facebook, R.drawable.psdk_share_facebook));
        }
    }

    private void addFingerWay(List<LoginWayItem> list) {
        // Added only when FingerprintLoginHelper reports that fingerprint login is possible.
        if (FingerprintLoginHelper.canLoginByFingerprint()) {
            list.add(new LoginWayItem(16, R.string.psdk_login_by_finger, R.drawable.psdk_share_login_finger));
        }
    }

    private void addSmsWay(List<LoginWayItem> list) {
        list.add(new LoginWayItem(11, R.string.psdk_once_login, R.drawable.psdk_share_login_phone));
    }

    private void addWeixinWay(List<LoginWayItem> list) {
        // The WeChat item's presence is decided by LoginConditions.canLoginWithSms with false as
        // its second argument.
        if (LoginConditions.canLoginWithSms(activity, false)) {
            list.add(new LoginWayItem(0, R.string.psdk_sns_title_weixin, R.drawable.psdk_share_login_wx));
        }
    }

    private void addQqWay(List<LoginWayItem> list) {
        if (isQqLoginEnabled()) {
            list.add(new LoginWayItem(1, R.string.psdk_sns_title_qq, R.drawable.psdk_share_login_qq));
        }
    }

    private void addWeiboWay(List<LoginWayItem> list) {
        if (isWeiboLoginEnabled()) {
            list.add(new LoginWayItem(3, R.string.psdk_sns_title_weibo, R.drawable.psdk_share_login_sina));
        }
    }

    private void setupPointIndicator(Context context) {
        LinearLayout ll_point = (LinearLayout) findViewById(R.id.ll_point);
        // Clearing first keeps a rebuild from adding a second row of dots.
        ll_point.removeAllViews();
        if (pageCount == 0) {
            ll_point.setVisibility(GONE);
            return;
        }
        points = new ArrayList<>(pageCount);
        // A single page gets one invisible 14 x 14 placeholder, which keeps the row's size without
        // showing a dot. points stays empty in this case.
        if (pageCount == 1) {
            View indicator = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(14, 14);
            indicator.setLayoutParams(lp);
            indicator.setVisibility(INVISIBLE);
            ll_point.addView(indicator);
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            View point = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(14, 14);
            // The first dot is fully opaque and the others start at 0.3 alpha with a 16 left
            // margin. PageDimListener then changes alpha as pages are swiped.
            if (i != 0) {
                lp.leftMargin = 16;
                point.setAlpha(0.3f);
            }
            point.setLayoutParams(lp);
            point.setBackgroundResource(R.drawable.psdk_shape_other_login_way_point);
            ll_point.addView(point);
            points.add(point);
        }
    }


    /**
     * One login button. type is the code onClick switches on, and titleRes and iconRes are the
     * resource ids it is shown with.
     */
    public class LoginWayItem {
        public int type;
        public int titleRes;
        public int iconRes;

        LoginWayItem(int type, int titleRes, int icon) {
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = icon;
        }
    }

    public void checkPrimaryDevice(Context context) {
        // The check runs until it has once started the dialog login. After that, later calls
        // return immediately.
        if (deviceChecked) {
            return;
        }
        // The dialog login starts only when Facebook is installed and the primary-device feature
        // is enabled for this context. In every other case deviceChecked stays false and the next
        // call checks again.
        if (PassportHelper.isFacebookInstalled(context)) {
            if (PassportCore.getInstance().getConfig().isPrimaryDeviceEnabled(context)) {
                dialog.startLogin();
                deviceChecked = true;
            }
        }
    }

    private String getRpage() {
        // Maps the captured page name to the page tag used in pingbacks. The QR page reports
        // qr_login_ok or qr_login depending on the manager's QR state, and any unlisted page
        // reports other_loginpanel.
        switch (pageName) {
            case "LoginByQRCodeUI":
                if (LoginManager.getInstance().isQrLogin()) {
                    return "qr_login_ok";
                } else {
                    return "qr_login";
                }
            case "LoginByPhoneUI":
                return "account_login";
            case "LoginBySMSUI":
                return "sms_login";
            case "LoginByResmsUI":
                return "re_sms_login";
            default:
                return "other_loginpanel";
        }
    }

    /**
     * Kept for loginWithFacebook, which hands it to the dialog when deviceChecked is true.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The type defaults to -1, so a missing or non-Integer tag is logged and then falls
        // through to the default case, doing nothing.
        int type = -1;
        try {
            type = (Integer) view.getTag();
        } catch (Exception e) {
            LogBuffer.log("OtherWayView", e.getMessage());
        }
        // The stored last page is cleared before every dispatch, including taps that end in the
        // default case.
        LoginPrefs.setLastPage("");
        // The cases match the LoginWayItem type codes. On the LoginByMobileUI page, the WeChat,
        // QQ, password and SMS cases send a numbered quick-login click instead of the usual event.
        switch (type) {
            case 0:
                if ("LoginByMobileUI".equals(pageName)) {
                    PassportPingback.sendQuickLoginClick(3);
                } else {
                    PassportPingback.sendEvent("ol_go_wx", getRpage());
                }
                loginWithWechat(activity, false);
                break;
            case 1:
                if ("LoginByMobileUI".equals(pageName)) {
                    PassportPingback.sendQuickLoginClick(4);
                } else {
                    PassportPingback.sendEvent("ol_go_qq", getRpage());
                }
                loginWithQq((Activity) activity);
                break;
            case 3:
                PassportPingback.sendEvent("ol_go_wb", getRpage());
                loginWithSnsEntry(activity);
                break;
            // Types 6 and 8 send no pingback here because startSnsLogin sends their events itself.
            case 6:
            case 8:
                startSnsLogin(activity, type);
                break;
            // The Facebook pingback is sent inside loginWithFacebook, not here.
            case 7:
                loginWithFacebook(activity, fragment);
                break;
            case 4:
                PassportPingback.sendEvent("ol_go_xm", getRpage());
                startHandler(activity);
                break;
            case 5:
                PassportPingback.sendEvent("ol_go_bd", getRpage());
                loginWithBaidu((Activity) activity);
                break;
            case 10:
                PassportPingback.sendEvent("psprt_go2mil", getRpage());
                loginWithMail(activity);
                break;
            case 9:
                PassportPingback.sendEvent("ol_go_hw", getRpage());
                loginWithHuawei();
                break;
            case 13:
                if ("LoginByMobileUI".equals(pageName)) {
                    PassportPingback.sendQuickLoginClick(5);
                } else {
                    PassportPingback.sendEvent("psprt_go2al", getRpage());
                }
                loginWithPhone(activity);
                break;
            case 11:
                if ("LoginByMobileUI".equals(pageName)) {
                    PassportPingback.sendQuickLoginClick(2);
                } else {
                    PassportPingback.sendEvent("psprt_go2sl", getRpage());
                }
                loginWithSms(activity);
                break;
            case 12:
                PassportPingback.sendEvent("psprt_go2qr", getRpage());
                loginWithQrCode(activity);
                break;
            case 14:
                PassportPingback.sendEvent("psprt_go2sso", getRpage());
                loginWithInterflow();
                break;
            case 16:
                showAccountVerify();
                break;
            case 15:
                // The quick-login style is set to 1 before the mobile page opens.
                LoginManager.getInstance().setQuickLoginStyle(1);
                PassportPingback.sendEvent("psprt_qkln_btn", "psprt_qkln");
                loginWithMobile();
                break;
            default:
                break;
        }
    }

    private void showAccountVerify() {
        // Both cookies are read at tap time and passed to the fingerprint verification request.
        String token = VipUtils.getCookie();
        String secondToken = VipUtils.getCookieSecondary();
        FingerLoginHelper.requestFingerVerify(activity, true, token, secondToken, true);
    }

    public void loginWithSnsEntry(BaseAccountActivity activity) {
        // With the Weibo SDK switch on, an available SDK goes through the wbSdk policy and then
        // dialog.startLogin, and an unavailable SDK falls back to the web path. With the switch
        // off, the web path runs only if the wbWeb switch is on. Otherwise the tap does nothing.
        boolean weibo_sdk_enabled = LoginSwitches.isWbSdkEnabled();
        if (weibo_sdk_enabled) {
            boolean isWbSdkAvailable = PassportCore.getInstance().getConfig().isWeiboSdkAvailable(activity);
            if (isWbSdkAvailable) {
                String message = activity.getString(R.string.psdk_wbsdk_cant_login);
                if (checkLoginPolicyThird(activity, message)) {
                    dialog.startLogin();
                }
            } else {
                shareLoginWeibo(activity);
            }
        } else {
            weibo_sdk_enabled = LoginSwitches.isWbWebEnabled();
            if (weibo_sdk_enabled) {
                shareLoginWeibo(activity);
            }
        }
    }

    private void shareLoginWeibo(Activity activity) {
        // card and tips are built, but the policy check chooses its text only from title and the
        // config messages.
        String title = activity.getString(R.string.psdk_wbsdk_cant_login);
        String card = activity.getString(R.string.psdk_login_shareplugin_not_installed_tips);
        String tips = activity.getString(R.string.psdk_wbweb_login_wb_not_installed_tips);
        // The SNS login page with type 3 opens only when the wbWeb policy does not block it.
        if (checkLoginPolicyAltWithApps(activity, title, card, tips)) {
            startSnsLogin(activity, 3);
        }
    }

    public void loginWithQq(Activity activity) {
        LogBuffer.log("OtherWayView", "do doQQLogin");
        // With the QQ SDK switch on, the qqSdk policy runs first, and a block stops everything. If
        // it passes, an available SDK uses the dialog and an unavailable one falls back to the web
        // path when the qqWeb switch allows it. With the switch off, only the qqWeb switch is
        // consulted.
        boolean qq_sdk_enabled = LoginSwitches.isQqSdkEnabled();
        if (qq_sdk_enabled) {
            String message = activity.getString(R.string.psdk_qqsdk_cant_login);
            if (check360LoginPolicyDefault(activity, message)) {
                boolean isQQSdkAvailable = PassportCore.getInstance().getConfig().isQqSdkAvailable(activity);
                if (isQQSdkAvailable) {
                    LogBuffer.log("OtherWayView", "do QQSDK login");
                    dialog.startQqSdkLogin(activity);
                } else {
                    qq_sdk_enabled = LoginSwitches.isQqWebEnabled();
                    if (qq_sdk_enabled) {
                        loginWithQqWeb(activity);
                    }
                }
            }
        } else {
            qq_sdk_enabled = LoginSwitches.isQqWebEnabled();
            if (qq_sdk_enabled) {
                loginWithQqWeb(activity);
            }
        }
    }

    private void loginWithQqWeb(Activity activity) {
        String tips = activity.getString(R.string.psdk_qqweb_login_tips);
        String message = activity.getString(R.string.psdk_qqsdk_cant_login);
        String card = activity.getString(R.string.psdk_login_shareplugin_not_installed_tips);
        String title = activity.getString(R.string.psdk_qqweb_login_qq_not_installed_tips);
        // The cannot-login text goes in as the title argument, so it is what shows when both the
        // share plugin and QQ are present.
        boolean canLogin = check360WebLoginPolicyWithApps(activity, message, card, title);
        if (canLogin) {
            startSnsLogin(activity, 1);
            LogBuffer.log("OtherWayView", "do QQWeb login");
        }
    }

    /**
     * Requires a PuiPresenterActivity and switches it to the Baidu login page.
     */
    public void loginWithBaidu(Activity activity ) {
        ((PuiPresenterActivity) activity).showPage(AccountPage.BAIDU_LOGIN.ordinal());
    }

    private void startHandler(BaseAccountActivity activity) {
        // The handler is kept in a field so release can drop its pending callbacks and messages.
        handler = new LoginHandler(activity);
        handler.start(activity);
    }

    /**
     * Shows the mail page on the field activity, not on the parameter.
     */
    private void loginWithMail(Activity activity) {
        ((PuiPresenterActivity) (this.activity)).showPageWithDataDefault(AccountPage.LOGIN_MAIL.ordinal(), null);
    }

    private void loginWithSms(Activity activity) {
        ((PuiPresenterActivity) activity).showPageWithDataDefault(AccountPage.LOGIN_SMS.ordinal(), null);
    }

    private void loginWithQrCode(Activity activity) {
        // The login page is recorded as qr_login before the page switch.
        LoginManager.getInstance().setLoginPage("qr_login");
        ((PuiPresenterActivity) (this.activity)).showPageWithDataDefault(AccountPage.LOGIN_QR_CODE.ordinal(), null);
    }

    public void loginWithPhone(Activity activity) {
        PuiPresenterActivity act = (PuiPresenterActivity) activity;
        // On the resend-SMS page the password tap opens LOGIN_REPWD. Everywhere else it opens
        // LOGIN_PHONE.
        if ("LoginByResmsUI".equals(pageName)) {
            act.showPageWithDataDefault(AccountPage.LOGIN_REPWD.ordinal(), null);
        } else {
            act.showPageWithDataDefault(AccountPage.LOGIN_PHONE.ordinal(), null);
        }
    }

    private void loginWithInterflow() {
        InterflowActivity.startFromAccountActivity(activity);
    }

    public void loginWithFacebook(Activity activity, Fragment fragment) {
        PassportPingback.sendEvent("ol_go_fb", getRpage());
        // After checkPrimaryDevice has started the dialog login, Facebook continues through the
        // dialog with the stored fragment. Otherwise it opens the SNS page with type 7.
        if (deviceChecked) {
            dialog.loginWithFragment(fragment);
        } else {
            startSnsLogin(activity, 7);
        }
    }

    private void loginWithMobile() {
        ((PuiPresenterActivity) (activity)).showPageWithDataDefault(AccountPage.LOGIN_MOBILE.ordinal(), null);
    }

    private void loginWithHuawei() {
        dialog.startHuaweiLogin();
    }

    public void loginWithWechat(Activity activity, boolean isVerify) {
        // Without network info it shows a toast and returns before touching login state or
        // registering receivers.
        if (NetworkUtils.getNetworkInfo(activity) == null) {
            ToastUtils.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        // The login step code is 1 for a verify login and 0 otherwise. Inside a
        // PhoneAccountActivity it is then overwritten with 3.
        LoginManager.getInstance().setLoginStep(LoginManager.LoginStep.fromCode(
                (isVerify ? 1 : 0)));
        if (activity instanceof PhoneAccountActivity) {
            LoginManager.getInstance().setLoginStep(LoginManager.LoginStep.fromCode(3));
        }
        // Only the wx policy can block WeChat here. When it blocks, neither the dialog nor the
        // receivers are touched.
        boolean canLogin = checkLoginPolicyAlt(activity, activity.getString(R.string.psdk_wechat_cant_login));
        if (canLogin) {
            dialog.wechatLogin(activity);
            // The receivers are registered on the app context, only for non-verify logins, and at
            // most once until finishWithResult or release unregisters them.
            if (!isVerify) {
                if (wxSuccessReceiver == null) {
                    wxSuccessReceiver = new WxSuccessReceiver();
                    LocalBroadcastManager.getInstance(PassportCore.getContext()).registerReceiver(wxSuccessReceiver,
                            new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
                }
                if (wxEndReceiver == null) {
                    wxEndReceiver = new WxEndReceiver();
                    LocalBroadcastManager.getInstance(PassportCore.getContext()).registerReceiver(wxEndReceiver,
                            new IntentFilter("IPassportAction.BroadCast.WX_LOGIN_END"));
                }
            }
        }

    }

    /**
     * A success broadcast goes through finishLogin, which may run the device-login check before
     * the activity closes.
     */
    private class WxSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishLogin();
        }
    }

    /**
     * An end broadcast skips the device check and closes the activity with result 1000 straight
     * away.
     */
    private class WxEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithResult();
        }
    }

    private void startSnsLogin(Activity activity, int type) {
        // Each case fills accessToken and expireTime with values specific to that platform, and
        // only types 1 and 3 also set authType. An unknown type still opens the SNS page, with an
        // unfilled auth object.
        ThirdPartyAuth auth = new ThirdPartyAuth();
        switch (type) {
            case 1:
                PassportPingback.sendEvent("ol_go_QQ", getRpage());
                auth.accessToken = "qqWeb";
                auth.authType = ThirdPartyAuth.ThirdPartyPlatform.QZONE.ordinal();
                auth.expireTime = 4;
                break;
            case 3:
                auth.accessToken = "weibo";
                auth.authType = ThirdPartyAuth.ThirdPartyPlatform.SINA.ordinal();
                auth.expireTime = 2;
                break;
            case 8:
                PassportPingback.sendEvent("ol_go_gg", getRpage());
                auth.accessToken = "google";
                auth.expireTime = 32;
                break;
            case 4:
                auth.accessToken = "xiaomi";
                auth.expireTime = 30;
                break;
            case 7:
                auth.accessToken = "facebook";
                auth.expireTime = 28;
                break;
            case 6:
                PassportPingback.sendEvent("ol_go_zfb", getRpage());
                auth.accessToken = "zhifubao";
                auth.expireTime = 5;
                break;
            default:
                break;
        }
        ((PuiPresenterActivity) activity).showPageWithData(AccountPage.SNSLOGIN.ordinal(), auth);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code goes to the dialog presenter unfiltered. The host has to forward its
        // onActivityResult here for the presenter to see the results.
        dialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host must call this when the view goes away. It also unregisters the WeChat receivers
     * if finishWithResult has not already done so.
     */
    public void release() {
        // Dropping the handler's pending callbacks and messages keeps queued work from running
        // after the view is torn down.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (moduleCallback != null) {
            moduleCallback.unregister();
        }
        // Unregistered through the activity's manager, matching where initView registered it.
        if (interflowReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(interflowReceiver);
        }
        if (wxSuccessReceiver != null) {
            LocalBroadcastManager.getInstance(PassportCore.getContext()).unregisterReceiver(wxSuccessReceiver);
            wxSuccessReceiver = null;
        }
        if (wxEndReceiver != null) {
            LocalBroadcastManager.getInstance(PassportCore.getContext()).unregisterReceiver(wxEndReceiver);
            wxEndReceiver = null;
        }
    }

    @Override
    public void showLoading() {
        // The loading dialog belongs to the host activity, so hideLoading dismisses the same
        // dialog.
        activity.showLoading(activity.getString(R.string.psdk_loading_login));
    }

    @Override
    public void hideLoading() {
        activity.dismissLoadingDialog();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onLoginFailed(int type) {
        // For type 28 the Facebook session is cleared before the failure toast. The toast names
        // the platform through getSnsTitleRes.
        if (type == 28) {
            PassportCore.getInstance().getConfig().clearFacebookSession();
        }
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_sns_login_fail,
                activity.getString(PassportHelper.getSnsTitleRes(type))));
        // Only inside a PhoneAccountActivity, and only when the manager asks to close on failure,
        // is the third-party click reported as false.
        if (LoginManager.getInstance().shouldCloseOnFail()) {
            if (activity instanceof PhoneAccountActivity) {
                ((PhoneAccountActivity) activity).onThirdPartyClick(false);
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onLoginSuccess(int type) {
        // Status and login type are recorded first. Types 22, 28 and 2 each add their own
        // pingback, and then the page pingback is sent for every type.
        VipUtils.setStatus(type);
        DeviceUtils.recordLoginType(String.valueOf(type));
        if (type == 22) {
            PassportPingback.sendPingback("mba3rdlgnok_hw");
        } else if (type == 28) {
            PassportPingback.sendPingback("mba3rdlgnok_fb");
        } else if (type == 2) {
            PassportPingback.sendPingback("mba3rdlgnok_wb");
        }
        PassportPingback.sendPingback(getRpage());
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_sns_login_success, activity.getString(PassportHelper.getSnsTitleRes(type))));
        // When the login status is not 1 and the login type is a common one, the user is sent to
        // bind a phone number with mode true, and finishLogin does not run yet.
        if (VipUtils.getLoginStatus() != 1
                && PassportHelper.isCommonLoginType()) {
            ((PuiPresenterActivity) activity).showPageWithDataMode(AccountPage.BIND_PHONE_NUMBER.ordinal(), true, null);
        } else {
            finishLogin();
        }
    }

    @Override
    public void onVerifyDevice() {
        PassportHelper.isFacebookInstalled(activity);
        // The verify-device page opens with isSetPrimaryDevice set to false.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        ((PuiPresenterActivity) activity).showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
    }

    @Override
    public void onVerifyDeviceH5() {
        PassportHelper.isFacebookInstalled(activity);
        ((PuiPresenterActivity) activity).showPageWithData(AccountPage.VERIFY_DEVICE_H5.ordinal(), (Object) null);
    }

    @Override
    public void onDeviceLoginGuard(String data) {
        PassportHelper.isFacebookInstalled(activity);
        // The guard dialog receives the current page tag for its pingbacks.
        ConfirmDialog.showDeviceLoginGuard(activity, data, getRpage());
    }

    @Override
    public void onVerificationPhone() {
        PassportHelper.isFacebookInstalled(activity);
        // The verify flag is set and the pending flag is cleared before the phone-verification
        // entrance opens.
        LoginHelper.getInstance().setNeedVerify(true);
        LoginManager.getInstance().setVerifyPending(false);
        ((PuiPresenterActivity) activity).showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onDeviceLoginNotice(String cipherData, String data) {
        PassportHelper.isFacebookInstalled(activity);
        // Same guard dialog as onDeviceLoginGuard, but with no page tag. cipherData is not used.
        ConfirmDialog.showDeviceLoginGuard(activity, data, null);
    }

    @Override
    public void onDeviceLoginCancel(String status, String data) {
        PassportHelper.isFacebookInstalled(activity);
        // Only a notice dialog is shown. status and data are not used.
        ConfirmDialog.showNoticeDialog(activity);
    }

    @Override
    public void onMultiAccountInfo(MultiAccountInfo accountInfo) {
        // This dismisses the loading dialog that finishLogin opened before starting the presenter.
        activity.dismissLoadingDialog();
        // Both branches end in the finger guide plus finishWithResult. The dialog branch only
        // delays this until the dialog is dismissed.
        if (accountInfo != null && accountInfo.show) {
            accountDialog = new MultiAccountDialog();
            accountDialog.setDismissListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FingerLoginHelper.registerFingerGuide(activity, false);
                    finishWithResult();
                }
            });
            // The dialog receives the same presenter, so a phone login chosen inside it reports
            // back through onPhoneLoginResult.
            accountDialog.setData(presenter, accountInfo, activity);
            accountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
        } else {
            FingerLoginHelper.registerFingerGuide(activity, false);
            finishWithResult();
        }
    }

    @Override
    public void onPhoneLoginResult(String code, String error, String token) {
        // Expects accountDialog to have been created by onMultiAccountInfo, which is the only
        // place it is assigned.
        accountDialog.dismiss();
        if (token != null) {
            activity.showLoading(activity.getString(R.string.psdk_loading_wait));
            // A token triggers device verification. On success the activity closes with a plain
            // finish, without the 1000 result that finishWithResult sets.
            presenter.verifyDevice(token, new DeviceCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoadingDialog();
                    MultiAccountInfo.AccountInfo accountInfo = LoginManager.getInstance().getAccountInfo();
                    // An empty account name stands in when no account info is stored, so the
                    // format still fills its placeholder.
                    String account = accountInfo != null ? accountInfo.account : "";
                    String message = String.format(activity.getString(R.string.psdk_use_account_login), account);
                    ToastUtils.showToast(activity, message);
                    activity.finish();
                }

                @Override
                public void onFailure(String code, String message) {
                    activity.dismissLoadingDialog();
                    ConfirmDialog.showInfoDialog(activity, null, null, getRpage());
                }

                @Override
                public void onTimeout() {
                    activity.dismissLoadingDialog();
                    PassportPingback.sendEvent("psprt_timeout", getRpage());
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else if ("P00606".equals(code)) {
            LoginHelper.getInstance().setLoginType(4);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", LoginManager.getInstance().getAccountInfo() != null ? LoginManager.getInstance().getAccountInfo().phoneNumber : "");
            ((PuiPresenterActivity) activity).showPageWithDataMode(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
        } else if (error != null) {
            ConfirmDialog.showInfoDialog(activity, error, code, getRpage());
        } else {
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }
    }

    protected void finishLogin() {
        // International non-Taiwan builds run a DeviceLoginPresenter under a loading dialog, and
        // its answer arrives in onMultiAccountInfo. Every other build shows the finger guide and
        // finishes at once.
        if (PassportCore.getSdkSettings().isInternational() && !PassportCore.getSdkSettings().isTaiwan()) {
            activity.showLoading(activity.getString(R.string.psdk_loading_wait));
            presenter = new DeviceLoginPresenter(this);
            presenter.start();
        } else {
            FingerLoginHelper.registerFingerGuide(activity, false);
            finishWithResult();
        }

    }

    private void finishWithResult() {
        // Unregistering and then nulling both receivers means release will not unregister them
        // again, and a later WeChat login registers fresh ones.
        LocalBroadcastManager.getInstance(PassportCore.getContext()).unregisterReceiver(wxSuccessReceiver);
        LocalBroadcastManager.getInstance(PassportCore.getContext()).unregisterReceiver(wxEndReceiver);
        wxSuccessReceiver = null;
        wxEndReceiver = null;
        // Result code 1000 is set before finish so the caller sees it in its activity result.
        activity.setResult(1000);
        activity.finish();
    }


    /**
     * Static and holding the activity through a WeakReference, so the registered receiver does not
     * keep the activity reachable.
     */
    private static class InterflowLoginReceiver extends BroadcastReceiver {

        WeakReference<Activity> activityRef;

        public InterflowLoginReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity is finished only if it is still reachable and the broadcast arrives
            // while a user is logged in. Otherwise the broadcast is ignored.
            if (activityRef.get() != null) {
                if (PassportClient.isLoggedIn()) {
                    activityRef.get().finish();
                }
            }
        }
    }
}
