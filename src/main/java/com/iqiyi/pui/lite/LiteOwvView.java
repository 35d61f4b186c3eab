/*
 * Shows a horizontal row of login-method icons inside a bottom dialog. The constructor builds a
 * RecyclerView whose adapter shares the loginTypes list, and bind or bindWithType fills that list
 * from runtime conditions and may drop one entry. Clicks come back through onLoginTypeClick, which
 * sends them to a per-type login action. The host context must be a LiteAccountActivity because
 * initViews casts to it. bind must run before any click, since the handlers use the dialog and
 * login info it stores.
 */
package com.iqiyi.pui.lite;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.iqiyi.login.sms.BottomDialogFragment;
import com.iqiyi.pui.list.LoginIconAdapter;
import com.iqiyi.pui.list.SpaceItemDecoration;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin.ThirdPartyLoginInfo;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LiteOwvView extends LinearLayout implements LoginIconAdapter.OnLoginTypeClickListener{

  private BaseAccountActivity activity;
  private ThirdPartyLoginInfo thirdPartyLogin;
  private LoginIconAdapter adapter;
  private BottomDialogFragment dialog;
  private String source;
  /**
   * The adapter holds this same list, so adding to or removing from it and then calling
   * notifyDataSetChanged updates the icons. The capacity of 5 only sizes the backing array.
   */
  private List<String> loginTypes = new ArrayList<>(5);

  public LiteOwvView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  public LiteOwvView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void bind(BottomDialogFragment dialog, ThirdPartyLoginInfo info, String source) {
    bindWithType(dialog, info, 0, source);
  }

  /**
   * type picks the entry to leave out: 1, 2, 3 and 4 each remove one string, and any other value,
   * including the 0 from bind, keeps them all.
   */
  public void bindWithType(BottomDialogFragment dialog, ThirdPartyLoginInfo info, int type, String source) {
    this.thirdPartyLogin = info;
    this.dialog = dialog;
    this.source = source;
    buildLoginTypes(type);
  }

  private void initViews(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
    // Inflating this view in any other context throws ClassCastException here.
    LiteAccountActivity activity=(LiteAccountActivity)context;
    this.activity = activity;
    RecyclerView recyclerView = new RecyclerView(context);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new SpaceItemDecoration());
    // The adapter starts with an empty list, which bind fills later.
    adapter = new LoginIconAdapter(activity, loginTypes, this);
    recyclerView.setAdapter(adapter);
    // Wrap-content size with center gravity keeps a short icon row centered.
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER;
    addView(recyclerView, layoutParams);
  }

  /**
   * The order of the add calls sets the display order. Each option is added only when its
   * condition holds, so the list can end up empty. For example, with all six conditions true and
   * type 2, PSDK_QQ is removed and five icons remain.
   */
  private void buildLoginTypes(int type) {
    addIqiyiOption();
    addWechatOption();
    addQqOption();
    addSinaOption();
    addBaiduOption();
    addEmailOption();
    // The login type already shown elsewhere is left out of the list
    switch (type) {
      case 1:
        loginTypes.remove("PSDK_WECHAT");
        break;
      case 2:
        loginTypes.remove("PSDK_QQ");
        break;
      case 3:
        loginTypes.remove("PSDK_EMAIL");
        break;
      case 4:
        loginTypes.remove("PSDK_SINA");
        break;
      default:
        break;

    }
    adapter.notifyDataSetChanged();

  }

  private void addIqiyiOption() {
    // Both the config flag and the availability check against the activity must pass.
    if (PassportCore.getInstance().getConfig().isInterflowEnabled() && InterflowSdk.isInterflowAvailable(activity)) {
      this.loginTypes.add("PSDK_IQIYI");
    }
  }

  private void addWechatOption() {
    if (LoginConditions.canLoginWithSms(activity, true)) {
      loginTypes.add("PSDK_WECHAT");
    }
  }

  private void addQqOption() {
    if (LoginConditions.isPhoneLoginEnabled(activity)) {
      loginTypes.add("PSDK_QQ");
    }
  }

  private void addSinaOption() {
    if (LoginConditions.isSecondaryLoginEnabled(activity)) {
      loginTypes.add("PSDK_SINA");
    }
  }

  private void addBaiduOption() {
    if (PassportCore.getInstance().getConfig().isBaiduEnabled()) {
      loginTypes.add("PSDK_BAIDU");
    }
  }

  private void addEmailOption() {
    if (NetworkUtils.isEmailLoginAvailable(PassportClient.getContext())) {
      loginTypes.add("PSDK_EMAIL");
    }
  }

  @Override
  public void onLoginTypeClick(String loginType) {
    // The last page is cleared and a click event carrying the bound source is sent before
    // dispatch. This happens for every click, including strings that match no case.
    LoginPrefs.setLastPage("");
    PassportPingback.sendEvent("pssdkhf-tpicon", source);

    switch (loginType) {
      case "PSDK_IQIYI":
        loginWithIqiyi();
        break;
      case "PSDK_WECHAT":
        loginWithWechat();
        break;
      case "PSDK_QQ":
        loginWithQq();
        break;
      case "PSDK_SINA":
        loginWithSina();
        break;
      case "PSDK_BAIDU":
        loginWithBaidu();
        break;
      case "PSDK_EMAIL":
        loginWithEmail();
        break;
      case "PSDK_PHONE_PWD":
        loginWithPhonePwd();
        break;
      case "PSDK_QR":
        loginWithQr();
        break;
      default:
        break;
    }
  }

  public void loginWithWechat() {
    // With no network info it shows a toast and returns before setting the login action or
    // finishing the activity.
    if (NetworkUtils.getNetworkInfo((Context) activity) == null) {
      ToastUtils.showToastRes(activity, AccountResources.string.psdk_toast_account_vip_net_failure);
      return;
    }
    // Login action 1 is set before the flow starts, and the host activity is finished afterwards.
    com.iqiyi.passportsdk.login.LoginHelper.getInstance().setLoginAction(1);
    this.thirdPartyLogin.wechatLogin(this.activity);
    activity.finish();
  }

  public void loginWithQq() {
    this.thirdPartyLogin.loginByAuthPage(activity);
  }

  public void loginWithSina() {
    this.thirdPartyLogin.loginByApp((Context) this.activity);
  }

  private void loginWithBaidu() {
    // Hands off to the account activity with code 6, then closes this one.
    PassportHelper.toAccountActivity(activity, 6);
    activity.finish();
  }

  /**
   * The dialog-based flows open a new dialog and dismiss the bottom dialog but leave the activity
   * running, unlike the handlers that finish it.
   */
  private void loginWithPhonePwd(){
    LitePhonePwdLoginDialog.show((FragmentActivity) activity);
    dialog.dismiss();
  }

  private void loginWithEmail() {
    LoginByEmailDialog.show((FragmentActivity) activity);
    dialog.dismiss();
  }

  private void loginWithQr(){
    LoginByQRCodeDialog.show((FragmentActivity) activity);
    dialog.dismiss();
  }

  private void loginWithIqiyi() {
    // Starts the next activity before finishing this one.
    InterflowActivity.start((Activity) activity);
    activity.finish();
  }
}
