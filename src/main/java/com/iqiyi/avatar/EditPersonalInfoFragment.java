/*
 * Runs a profile-editing page for the signed-in user. It shows avatar, nickname,
 * self-introduction, gender, birthday and region, and saves changes made through popup pickers or
 * sub-pages. On view creation it fills nickname and sign from cached user info. It then asks the
 * passport module for a login response and for cached province and city data, and fills the rest
 * of the form from them. Gender, birthday and region saves all go through saveInfo and submitInfo,
 * which send only the field being changed and report back through a ResultCallback. After each
 * load or save, updateProgress recomputes the completion bar from LoginPrefs flags, and the back
 * key may be taken over by a VIP-mission dialog.
 */
package com.iqiyi.avatar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.base.R;
import com.iqiyi.i.b.pendant.PendantUtil;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.RegisterSuccessDialog;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.pui.page.BasePageFragment;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportInitializer;
import com.iqiyi.passportsdk.PassportModuleImpl;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.ApiListener;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.login.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.api.PassportAccountApi;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.loading.CircleLoadingDrawable;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.session.listener.AbstractUserListener;
import org.velreren.video.router.router.ActivityRouter;

import psdk.view.PDV;
import psdk.view.PTV;

/**
 * Feature: 完善个人信息页
 */

public class EditPersonalInfoFragment extends BasePageFragment implements View.OnClickListener, CityPopupWindow.CityPickListener, DatePopupWindow.BirthPickListener, EditInfoCallback {
    /**
     * Root of the inflated layout. Every findViewById on this page goes through it, so methods
     * that touch views must run after onViewCreated has set it.
     */
    private View rootView = null;
    /**
     * Built in onViewCreated with this fragment passed twice, as listener and as callback, plus
     * the saved state. It holds the avatar popup menu, the avatar view and a temp file that
     * onDestroyView cleans up.
     */
    private AvatarEditor avatarHelper;
    //头像打点标记
    private String iconFlag;
    //昵称打点标记
    private String nicknameFlag;
    //简介打点标记
    private String signFlag;
    //性别打点标记
    private String genderFlag;
    //生日打点标记
    private String birthdayFlag;
    //地区打点标记
    private String posFlag;
    /**
     * Becomes true when the user leaves through one of the VIP dialogs. While it is false and
     * vipMissionEnabled is true, handleKeyEvent takes over the back key to show a VIP dialog.
     */
    private boolean vipTaskDone;
    private PDV defaultAvatarView;
    private PDV avatarView;
    private TextView nicknameView;
    private TextView signView;
    private TextView genderView;
    private TextView birthView;
    private TextView cityView;
    private PDV vipGuideView; //升VIP会员引导图标
    private View topEmptyView;
    private SeekBar progressBar; //进度条
    private PTV progressText;
    /**
     * Created on first use by showGenderPicker and then reused. It is null until that first use,
     * so every dismiss and isShowing call checks it first.
     */
    private GenderPopupWindow genderPicker;
    /**
     * Rebuilt by showBirthPicker every time that method runs, so it always starts at the date
     * currently shown in birthView, or at today when the label cannot be parsed.
     */
    private DatePopupWindow birthDialog;
    /**
     * Date captured once in loadPageData. showDefaultBirthPicker reads its year, month and day, so
     * it must be set before any birth picker is built.
     */
    private Calendar calendar;

    /**
     * Created on the first tap of the region row and reused afterwards. cityPickListener saves
     * only while this popup is showing.
     */
    private CityPopupWindow cityDialog;

    private InputMethodManager inputMethodManager;
    //是否是注册后，弹窗收集信息场景
    private boolean baseLine;
    /**
     * Created in initSaveListener and unregistered in onDestroyView, so it must be non-null by the
     * time the view is destroyed.
     */
    private AbstractUserListener saveListener;
    /**
     * Copied from PassportPrefs in loadPageData. It gates both the VIP mission image request and
     * the back-key interception in handleKeyEvent.
     */
    private boolean vipMissionEnabled;
    /**
     * Nickname from the last applied login response. onNicknameChanged compares a new name against
     * it.
     */
    private String lastNickname;
    private View signLayout;
    /**
     * Latest response applied by openPhoneVerify. It stays null until that load succeeds, so
     * onAvatarUploaded checks it before writing the new avatar address.
     */
    UserInfo.LoginResponse loginResponse;

    @Override
    protected int getLayoutId() {
        //完善个人信息 页面
        return R.layout.psdk_edit_personal_info;
    }

    /**
     * Order matters here. baseLine is read from the host's extra Bundle before loadPageData uses
     * it. avatarHelper must exist and have its avatarView set before initViews runs. bindViews
     * must run before loadPageData and openPhoneVerify fill the views, and hideDisabledFields runs
     * after the views are bound. The edit mode set on LoginManager here is cleared again in
     * onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoginManager.getInstance().setEditMode(true);
        rootView = view;
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Object object = hostActivity.getExtraData();
        // Extra data that is not a Bundle, or a Bundle without the key, leaves baseLine false,
        // which means the ordinary edit flow rather than the post-registration one.
        if (object instanceof Bundle) {
            Bundle metaData = (Bundle) object;
            baseLine = metaData.getBoolean("isBaseLine", false);
        }

        avatarHelper = new AvatarEditor(hostActivity, this, this, rootView, savedInstanceState);

        defaultAvatarView = (PDV) rootView.findViewById(R.id.psdk_avatar_default);
        defaultAvatarView.setVisibility(PassportPrefs.isDefaultAvatarVisible() ? View.VISIBLE : View.GONE);

        avatarView = rootView.findViewById(R.id.iv_avatar);
        avatarHelper.avatarView = avatarView;
        avatarHelper.initViews();
        bindViews();
        setClickListeners();
        loadPageData();
        openPhoneVerify();
        // Adjust-pan keeps the window size fixed when the keyboard opens and shifts the content so
        // the focused view stays visible.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideDisabledFields();

        ThemeHelper.refreshActivity(hostActivity);
        initSaveListener();
    }

    /**
     * Builds a listener that compares the email field of the old and new user info; this page uses
     * that field as the avatar address. When the two differ it sends the avatar-saved pingback
     * tagged with iconFlag. It also hides the default-avatar badge unless prefs say the badge
     * should stay visible.
     */
    private void initSaveListener() {
        saveListener = new AbstractUserListener() {
            @Override
            protected void handleUserChange(UserInfo oldUserInfo, UserInfo newUserInfo) {
                if (!PBUtils.isEqualNullable(oldUserInfo.getLoginResponse().email,
                        newUserInfo.getLoginResponse().email)) {
                    PassportPingback.sendPsprtEvent("save_icon_suc", "", "profile_edit", iconFlag);
                    if (!PassportPrefs.isDefaultAvatarVisible()) {
                        defaultAvatarView.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Each profile row is hidden together with its divider when the feature config turns that
     * field off. Region is handled in refreshCity instead, which hides that row when no province
     * or city data is loaded.
     */
    private void hideDisabledFields() {
        if (!PassportCore.getFeatureConfig().isAvatarEnabled()) {
            rootView.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_avatar).setVisibility(View.GONE);
        }
        if (!PassportCore.getFeatureConfig().isNicknameEnabled()) {
            rootView.findViewById(R.id.nickname_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_nickname).setVisibility(View.GONE);
        }
        if (!PassportCore.getFeatureConfig().isGenderEnabled()) {
            rootView.findViewById(R.id.sex_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_gender).setVisibility(View.GONE);
        }
        if (!PassportCore.getFeatureConfig().isBirthdayEnabled()) {
            rootView.findViewById(R.id.birth_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_birthday).setVisibility(View.GONE);
        }
        if (!PassportCore.getFeatureConfig().isSignEnabled()) {
            rootView.findViewById(R.id.sign_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_sign).setVisibility(View.GONE);
        }
    }

    /**
     * Requires the host to be a PhoneAccountActivity. The cast throws ClassCastException for any
     * other Context, and later code calls PhoneAccountActivity methods on hostActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (PhoneAccountActivity) context;
    }


    /**
     * Looks up the views that later methods write to, sets up the two import buttons and the back
     * view, and fills the UID line once from VipUtils.getLoginId.
     */
    private void bindViews() {
        topEmptyView = rootView.findViewById(R.id.psdk_top_empty_view);
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        signView = rootView.findViewById(R.id.et_sign);
        genderView = rootView.findViewById(R.id.tv_sex);
        birthView = rootView.findViewById(R.id.tv_birth);
        cityView = rootView.findViewById(R.id.tv_city);
        vipGuideView = rootView.findViewById(R.id.psdk_iv_vip_guide);
        progressBar = (SeekBar) rootView.findViewById(R.id.tv_progress_bar);
        progressText = (PTV) rootView.findViewById(R.id.tv_progress);
        TextView uidTxt = rootView.findViewById(R.id.tv_uid);
        signLayout = rootView.findViewById(R.id.sign_layout);


        uidTxt.setText(String.format(getString(R.string.psdk_edit_info_uid), VipUtils.getLoginId()));

        LinearLayout wxLayout = rootView.findViewById(R.id.psdk_info_from_wx_ll);
        // The first import button runs importFromWechat on tap. It stays visible only when
        // LoginConditions.canLoginWithSms allows it for this host.
        styleRoundedBackground(wxLayout);
        wxLayout.setOnClickListener(this);
        if (!LoginConditions.canLoginWithSms(hostActivity, true)) {
            wxLayout.setVisibility(View.GONE);
        }

        LinearLayout qqLayout = rootView.findViewById(R.id.psdk_half_from_qq_ll);
        styleRoundedBackground(qqLayout);
        qqLayout.setOnClickListener(this);
        // The second import button runs importFromQq on tap. It stays visible only when
        // LoginConditions.isPhoneLoginStrict holds for this host.
        if (!LoginConditions.isPhoneLoginStrict(hostActivity)) {
            qqLayout.setVisibility(View.GONE);
        }

        setupTopNavigation();
    }

    private void loadVipMissionFlag() {
        vipMissionEnabled = PassportPrefs.isVipTaskEnabled();
    }

    /**
     * Gives a button a 1-pixel #E5E5E5 outline with 22dp rounded corners. setBackground needs API
     * 16, so older devices take the deprecated setBackgroundDrawable path.
     */
    private void styleRoundedBackground(View v) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(1, NetworkUtils.parseColor("#E5E5E5"));
        gradientDrawable.setCornerRadius(NetworkUtils.dipToPx(22));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gradientDrawable);
        } else {
            v.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Shows the host's left back view and binds it to this page. A tap sends a pingback, hides the
     * keyboard and leaves through finishPage.
     */
    private void setupTopNavigation() {
        TextView backBtn = ((PhoneAccountActivity) hostActivity).getLeftBackView();
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.sendStatisticWithSource("back", "top_navigation_bar", "profile_edit");
                hideKeyboard();
                finishPage();
            }
        });
    }

    /**
     * When the page becomes visible again while attached, it rebinds the host back view. It then
     * reloads avatar, nickname and sign from cached user info and recomputes progress, so edits
     * made elsewhere show up.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isAdded()) {
            setupTopNavigation();
            UserInfo.LoginResponse loginResponse = PassportClient.getUserInfo().getLoginResponse();
            if (avatarHelper != null) {
                avatarHelper.setAvatarUri(loginResponse.email);
            }
            // A locked nickname keeps whatever text is already shown instead of the cached value.
            if (!PassportPrefs.isNicknameLocked()) {
                nicknameView.setText(loginResponse.uname);
            }
            signView.setText(loginResponse.selfIntro);
            // An empty self-introduction sets the sign-empty flag in prefs. A non-empty one leaves
            // that flag as it was.
            if (TextUtils.isEmpty(loginResponse.selfIntro)) {
                PassportPrefs.setSignEmptyFlag(true);
            }
            updateProgress();
        }
    }

    /**
     * Fills nickname and sign from cached user info before openPhoneVerify starts its load, so the
     * page is not blank meanwhile. The nickname is skipped while locked; the sign is always
     * written, even when null.
     */
    private void fillUserInfo() {
        UserInfo userInfo = PassportClient.getUserInfo();
        String nickname = userInfo.getLoginResponse().uname;
        String sign = userInfo.getLoginResponse().selfIntro;

        if (!PassportPrefs.isNicknameLocked()) {
            nicknameView.setText(nickname);
        }
        signView.setText(sign);
    }

    /**
     * Wires the fixed rows to onClick. The region row is wired later in refreshCity, and the
     * gender popup controls in showGenderPicker.
     */
    public void setClickListeners() {
        setClickListener(R.id.psdk_ll_avatar_real);
        setClickListener(R.id.sex_layout);
        setClickListener(R.id.birth_layout);
        setClickListener(R.id.phoneEmptyLayout);
        setClickListener(R.id.nickname_layout);
        setClickListener(R.id.sign_layout);
    }


    /**
     * avatarHelper writes its own state here, and that bundle comes back to its constructor
     * through onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        avatarHelper.saveInstanceState(outState);
    }

    /**
     * Does nothing before rootView is set, and silently skips ids that are absent from the layout.
     */
    private void setClickListener(int id) {
        if (rootView == null || rootView.findViewById(id) == null) {
            return;
        }
        rootView.findViewById(id).setOnClickListener(this);
    }


    /**
     * Captures the VIP flag and today's date, sends the page-view pingbacks, requests the VIP
     * mission image when enabled, and finally fills nickname and sign from cache. In the
     * post-registration flow (baseLine) the sign row is hidden and a registration-success dialog
     * is shown.
     */
    private void loadPageData() {
        loadVipMissionFlag();

        boolean hasVipMissionEnabled = vipMissionEnabled;

        calendar = Calendar.getInstance();
        if (baseLine) {
            signLayout.setVisibility(View.GONE);
            RegisterSuccessDialog dialog = new RegisterSuccessDialog(this.hostActivity);
            dialog.show();
            PassportPingback.sendPingback(getStatKey());
        } else {
            PassportPingback.sendPopPingback(getStatKey());
        }

        PassportPingback.sendPingback("profile_edit");

        if (hasVipMissionEnabled) {
            // The callback acts only on a String result, which it parses as the image URI for the
            // VIP guide icon and then shows the icon with the top spacer. Any other result type,
            // or a failure, leaves both views unchanged.
            PassportCore.getVipModule().getVipApi().requestVipMission(0, new Callback() {
                @Override
                public void onSuccess(Object obj) {
                    if (!(obj instanceof String)) {
                        return;
                    }

                    PassportPingback.sendActPingback("vip_mission_incentive", "profile_edit");
                    final String imgUrl = (String) obj;
                    vipGuideView.setImageURI(Uri.parse(imgUrl));
                    vipGuideView.setVisibility(View.VISIBLE);
                    topEmptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail(Object data) {
                }
            });
        }

        fillUserInfo();
    }

    /**
     * Sends one pingback per profile field, each tagged with that field's flag. The flags come
     * from loadSettingFlags, which applyLoadedInfo runs before calling this.
     */
    final void reportEditStats() {
        PassportPingback.sendActPingbackWithSource("psprt_icon", "profile_edit", iconFlag);
        PassportPingback.sendActPingbackWithSource("psprt_nkname", "profile_edit", nicknameFlag);
        PassportPingback.sendActPingbackWithSource("psprt_sign", "profile_edit", signFlag);
        PassportPingback.sendActPingbackWithSource("psprt_gend", "profile_edit", genderFlag);
        PassportPingback.sendActPingbackWithSource("psprt_birth", "profile_edit", birthdayFlag);
        PassportPingback.sendActPingbackWithSource("psprt_pos", "profile_edit", posFlag);
    }

    /**
     * 打开头像挂件页面（UI层）
     * @param avatar_uri 用户头像地址
     * @param pendant_url 头像挂件地址
     */
    private void openPendantPage(String avatar_uri, String pendant_url) {
        // The avatar path is always sent empty. Only the server avatar URL and the pendant address
        // come from the caller.
        Bundle bundle = new Bundle();
        String avatarPath = "";
        bundle.putString("PSDK_AVATAR_PATH", avatarPath);
        bundle.putString("PSDK_ORIGIN_AVATAR_URL", avatar_uri);
        bundle.putString("KEY_USER_PENDANT_POS_INFO", pendant_url);

        // Inside a PhoneAccountActivity the pendant page is shown in place with the bundle.
        // Otherwise the account activity is started for page 45 and the bundle is not passed on.
        if (hostActivity instanceof PhoneAccountActivity) {
            ((PhoneAccountActivity)hostActivity).showPageWithData(AccountPage.PENDANT_UI_PAGE.ordinal(), bundle);
        } else {
            PassportHelper.toAccountActivity(hostActivity, 45, false, -1);
        }
    }

    /**
     * Chooses how the avatar menu opens. When the session allows quick login and needs no
     * verification, the account status is checked first through checkPhoneVerification; otherwise
     * the bottom menu opens at once.
     */
    private void handleAvatarCheck() {
        if (baseLine) {
            PassportPingback.sendEvent("psprt_icon", getStatKey());
        }

        if (PassportInitializer.getSessionState().canQuickLogin() && !PassportInitializer.getSessionState().needsVerification()) {
            checkPhoneVerification();
        } else {
            // 弹出Dialog选择头像
            avatarHelper.showBottomMenu();
        }
    }

    /**
     * Dispatches every click this page wires up, by view id. That includes the fixed rows, the
     * import buttons, the region row and the gender popup controls set in showGenderPicker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        final String source_page = "profile_edit";
        // Avatar tap fetches the server avatar and the pendant first. Each of the three callbacks
        // dismisses the loading dialog shown here.
        if (id == R.id.psdk_ll_avatar_real) {
            PassportPingback.sendPsprtEvent("psprt_icon", "psprt_icon", source_page, iconFlag);
            hideKeyboard();
            hostActivity.showLoading((String)null);
            //获取服务器头像地址和头像挂件地址
            PassportAccountApi.getUserDetail(new ApiListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obj) {
                    // The request callback can arrive after the fragment is detached, so every
                    // callback checks isAdded before touching the host or the views.
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    JSONObject dataObj = obj.optJSONObject("data");
                    String avatar_uri = dataObj.optString("original_icon");//服务器头像地址
                    String pendant_url = dataObj.optString("pendant");//头像挂件地址

                    //挂件禁用时直接选择头像
                    if (PendantUtil.isPendantDisabled()) {
                        handleAvatarCheck();
                        return;
                    }
                    openPendantPage(avatar_uri, pendant_url);//跳转到挂件设置界面
                }

                @Override
                public void onFailed(String code, String reason) {
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    // A failed detail request falls back to the plain avatar picker instead of the
                    // pendant page.
                    handleAvatarCheck();
                }

                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }
                    hostActivity.dismissLoadingDialog();
                    // A network error only shows a toast, and no picker opens.
                    ToastUtils.showToast(hostActivity, getString(R.string.psdk_net_err));
                }
            });
        } else if (id == R.id.sex_layout) {
            if (baseLine) {
                PassportPingback.sendEvent("register_profile_xzxb", "register_profile");
            }
            PassportPingback.sendPsprtEvent("psprt_gend", "psprt_gend", source_page, genderFlag);
            hideKeyboard();
            showGenderPicker();
        } else if (id == R.id.birth_layout) {
            if (baseLine) {
                PassportPingback.sendEvent("register_profile_xzsr", "register_profile");
            }
            PassportPingback.sendPsprtEvent("psprt_birth", "psprt_birth",
                    source_page, birthdayFlag);
            hideKeyboard();
            showBirthPicker();
            // showBirthPicker has just rebuilt birthDialog from the shown date, so birthDialog is
            // non-null here.
            birthDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.city_layout) {
            PassportPingback.sendPsprtEvent("psprt_pos", "psprt_pos", source_page, posFlag);
            hideKeyboard();
            // The region popup is built once and reused. cityPickListener is its confirm handler.
            if (cityDialog == null) {
                cityDialog = new CityPopupWindow(hostActivity, this, cityPickListener);
            }
            cityDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.tv_cancel) {
            PassportPingback.sendPsprtEvent("back", "embed_gend", source_page, genderFlag);
            if (genderPicker != null) {
                genderPicker.dismiss();
            }
        } else if (id == R.id.tv_sexy_ok) {
            PassportPingback.sendPsprtEvent("save_gend", "embed_gend", source_page, genderFlag);
            // A checked girl radio maps to gender code 0 and anything else to 1. saveGender turns
            // these codes back into the female and male labels.
            final int gender = genderPicker.getGirlRadio().isChecked() ? 0 : 1;
            saveGender(gender);
        } else if (id == R.id.phoneEmptyLayout) {
            // Tapping the empty layout that replaced the form retries the full user-info load.
            openPhoneVerify();
        } else if (id == R.id.psdk_info_from_wx_ll) {
            PassportPingback.sendStatisticWithSource("ins_from_wechat", "ins_from_ext", "profile_edit");
            importFromWechat();
        } else if (id == R.id.psdk_half_from_qq_ll) {
            PassportPingback.sendStatisticWithSource("ins_from_qq", "ins_from_ext", "profile_edit");
            importFromQq();
        } else if (id == R.id.sign_layout) {
            //跳转真实信息补全页（个人简介）
            PassportPingback.sendPsprtEvent("psprt_sign", "psprt_sign", "profile_edit", signFlag);
            Bundle bundle = new Bundle();
            // Type 2 opens the self-introduction page; the nickname branch below uses type 1.
            bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 2);
            hostActivity.showPageWithData(AccountPage.EDIT_SELFINTRO_PAGE.ordinal(), bundle);
        } else if (id == R.id.nickname_layout) {
            //跳转真实信息补全页（昵称）
            PassportPingback.sendPsprtEvent("psprt_nkname", "psprt_nkname", "profile_edit", nicknameFlag);
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 1);
            hostActivity.showPageWithData(AccountPage.EDIT_NICKNAME_INFO_PAGE.ordinal(), bundle);
        }
    }

    /**
     * Opens the nickname page the same way the row tap does, plus a name to prefill. importName
     * may be null when nothing was found in the failure data.
     */
    private void openNicknameEditPage(String importName) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 1);
        bundle.putString("KEY_EDIT_INFO_IMPORT_NAME", importName);
        hostActivity.showPageWithData(AccountPage.EDIT_NICKNAME_INFO_PAGE.ordinal(), bundle);
    }


    // 微信导入逻辑
    private void importFromWechat() {
        // The loading dialog cannot be cancelled. Both outcomes go on to show a result dialog
        // through onImportSucceeded or onImportFailed.
        hostActivity.showLoadingDialog("", false);
        new PassportModuleImpl().importWechatInfo(new Callback() {
            @Override
            public void onSuccess(Object obj) {
                onImportSucceeded();
            }

            @Override
            public void onFail(Object data) {
                onImportFailed(data);
            }
        });
    }

    /**
     * After a successful import, avatar and nickname are reloaded from cached user info, with the
     * email field parsed as the avatar URI. The nickname is skipped while locked, and progress is
     * recomputed.
     */
    private void onImportSucceeded() {
        hostActivity.showDialogWithCallback(true,
                hostActivity.getString(R.string.psdk_half_info_save_success), null);
        UserInfo info = PassportClient.getUserInfo();
        String email = info.getLoginResponse().email;
        String uname = info.getLoginResponse().uname;

        avatarView.setImageURI(Uri.parse(email));
        if (!PassportPrefs.isNicknameLocked()) {
            nicknameView.setText(uname);
        }

        updateProgress();
    }

    // 导入失败的时候, 跳转到昵称编辑页面
    private void onImportFailed(final Object data) {
        // The listener ignores dialogType, code and okOrCancel. Whenever it fires, it opens the
        // nickname page, prefilled with the failure data's "nickname" value when that data is a
        // JSONObject and with null otherwise.
        hostActivity.showDialogWithCallback(false,
                hostActivity.getString(R.string.psdk_half_info_save_failed), new CircleLoadingDrawable.StateListener() {
                    @Override
                    public void onStateChanged(int dialogType, int code, boolean okOrCancel) {
                        String nickname = null;
                        if (data instanceof JSONObject) {
                            nickname = JsonUtils.getString((JSONObject) data, "nickname");
                        }
                        openNicknameEditPage(nickname);
                    }
                }
        );
    }

    // QQ导入逻辑
    private void importFromQq() {
        hostActivity.showLoadingDialog("", false);
        // Same flow as importFromWechat, but through importQqInfo, with the same success and
        // failure handling.
        new PassportModuleImpl().importQqInfo(new Callback() {
            @Override
            public void onSuccess(Object obj) {
                onImportSucceeded();
            }

            @Override
            public void onFail(Object data) {
                onImportFailed(data);
            }
        });
    }

    /**
     * enable true gives the lighter #999999 and false the darker #333333. Every call on this page
     * passes false once a real value is shown. A null view is ignored.
     */
    private void setTextColorByState(TextView textView, boolean enable) {
        if (textView == null) {
            return;
        }

        String defValue = enable ? "#999999" : "#333333";
        int color = NetworkUtils.parseColor(defValue);
        textView.setTextColor(color);
    }


    //保存性别选项
    private void saveGender(int gender) {
        // The picker closes before the comparison, so it also closes when nothing needs saving.
        if (genderPicker != null) {
            genderPicker.dismiss();
        }
        final int newGender = gender;
        String oldGender = PassportClient.getUserInfo().getLoginResponse().gender;
        // Example: stored gender "1" with the boy radio chosen gives code "1", which is equal, so
        // no request goes out. Choosing the girl radio gives "0" and a save that sends only
        // gender.
        String newGenderCode = String.valueOf(newGender);
        // Nothing is sent when the chosen code equals the stored gender.
        if (newGenderCode.equals(oldGender)) {
            return;
        }
        //保存性别，生日，用户地区信息
        saveInfo(newGenderCode, "", "",
                "", new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        String genderName = "";
                        // Codes other than 0 and 1 leave genderName empty, and then the label is
                        // not touched.
                        switch (newGender) {
                            case 0:
                                genderName = getString(R.string.psdk_edit_info_female);
                                break;
                            case 1:
                                genderName = getString(R.string.psdk_edit_info_male);
                                break;
                            default:
                        }

                        if (!PBUtils.isNullOrEmpty(genderName)) {
                            genderView.setText(genderName);
                            setTextColorByState(genderView, false);
                        }
                        // After a confirmed save, the pending flag is cleared, progress is
                        // recomputed and the detailed user info takes the new code, so later
                        // comparisons in saveGender see it.
                        LoginPrefs.setGenderPending(false);
                        updateProgress();
                        UserInfo userInfo = PassportClient.getUserInfoDetail();
                        userInfo.getLoginResponse().gender = String.valueOf(newGender);
                        PassportClient.updateUserInfo(userInfo);
                    }

                    @Override
                    public void onFailure(Object data) {

                    }
                });
    }

    /**
     * Opens the centre avatar menu at once when VipUtils reports status 1. Otherwise it shows
     * loading, asks LoginHelper for the account status and decides again from the refreshed
     * status.
     */
    private void checkPhoneVerification() {
        if (!isAdded()) {
            return;
        }

        int status = VipUtils.getLoginStatus();
        if (status == 1) {
            avatarHelper.showCenterMenu();
            return;
        }

        hostActivity.showLoading(getString(R.string.psdk_loading_wait));
        DeviceCallback cb = new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();

                // Status 1 opens the menu and status 0 offers phone verification. Any other status
                // only dismisses the loading dialog.
                int status = VipUtils.getLoginStatus();
                if (status == 1) {
                    avatarHelper.showCenterMenu();
                } else if (status == 0) {
                    ConfirmDialog.createOptionalDialog(
                            hostActivity,
                            getString(R.string.psdk_verification_phone_entrance_title),
                            getString(R.string.psdk_verify_phone_by_law),
                            getString(R.string.psdk_phone_my_account_cancel),
                            getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The verify button sets LoginManager's verify step to 2,
                                    // turns off both phone-binding flags, and then shows the phone
                                    // verification entrance page.
                                    LoginManager.getInstance().setVerifyStep(true, 2);
                                    LoginManager.getInstance().setPhoneBindRequired(false);
                                    LoginManager.getInstance().setPhoneBindOptional(false);

                                    hostActivity.showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                }
                            },
                            true);
                }
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                String rpage = getStatKey();
                PassportPingback.reportError(rpage, code);
                // Every failure is reported with its code first. Code "A00101" gets a dialog built
                // from the frequent-operation strings; every other code shows the server message
                // as a toast.
                if ("A00101".equals(code)) {
                    ConfirmDialog.createOptionalDialog(hostActivity, getString(R.string.psdk_frequent_operation_tip),
                            getString(R.string.psdk_frequent_operation_try_later),
                            getString(R.string.psdk_btn_OK),
                            null,
                            null,
                            false);
                } else {
                    ToastUtils.showToast(hostActivity, errorMsg);
                }
            }

            @Override
            public void onTimeout() {
                if (!isAdded()) {
                    return;
                }

                hostActivity.dismissLoadingDialog();
                // A timeout sends its own pingback and shows the generic network-error toast.
                PassportPingback.sendEvent("psprt_timeout", getStatKey());
                ToastUtils.showToast(hostActivity, getString(R.string.psdk_net_err));
            }
        };
        LoginHelper.getInstance().checkAccountStatus(cb);
    }


    /**
     * Common entry for the gender, birthday and region saves. It shows the non-cancelable saving
     * dialog and then submits. Callers pass "" for every field they are not changing.
     */
    private void saveInfo(final String gender, final String birthdate, final String userProvince,
                          final String userCity, final ResultCallback<String> cb) {

        hostActivity.showLoadingDialog(getString(R.string.psdk_tips_saving), false);
        submitInfo(gender, birthdate, userProvince, userCity, cb);
    }

    /**
     * Sends the profile request with an empty avatar path and an empty last argument, then sorts
     * the reply three ways. Exactly "success" shows the success dialog; a reply starting with
     * "P00181" shows an error dialog; anything else shows a failure dialog. cb may be null, and
     * every use checks it.
     */
    private void submitInfo(String gender, String birthdate, String userProvince,
                            String userCity, final ResultCallback<String> cb) {
        String avatarPath = "";

        PassportAccountApi.sendVerifiedRequest(avatarPath, gender, birthdate,
                userProvince, userCity, "", new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(response) && "success".equals(response)) {
                            hostActivity.showDialogWithCallback(true,
                                    hostActivity.getString(R.string.psdk_half_info_save_success), new CircleLoadingDrawable.StateListener() {
                                        @Override
                                        public void onStateChanged(int dialogType, int code, boolean okOrCancel) {
                                            // cb.onSuccess runs only when the dialog listener
                                            // reports okOrCancel true together with code 2. On any
                                            // other state change the caller's success work does
                                            // not run, so its labels and cached info stay as they
                                            // were.
                                            if (okOrCancel && code == 2 && null != cb) {
                                                cb.onSuccess(null);
                                            }
                                        }
                                    });
                        } else if (response.startsWith("P00181")) {
                            // The text after the first '#' is shown. With no '#', indexOf returns
                            // -1 and substring(0) shows the whole reply. For example, "P00181#msg"
                            // shows "msg".
                            int i = response.indexOf('#');
                            hostActivity.dismissLoadingDialog();
                            ConfirmDialog.showErrorDialog(hostActivity, response.substring(i + 1),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (cb != null) {
                                                cb.onFailure(null);
                                            }
                                        }
                                    });
                        } else {
                            // In this branch cb.onFailure runs at once rather than after the
                            // dialog.
                            hostActivity.showDialogWithCallback(false, response, null);
                            if (null != cb) {
                                cb.onFailure(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object response) {
                        if (!isAdded()) {
                            return;
                        }
                        // On request failure, cb.onFailure runs only under the same
                        // okOrCancel-and-code-2 condition used for success.
                        hostActivity.showDialogWithCallback(false,
                                getString(R.string.psdk_tips_network_fail_and_try), new CircleLoadingDrawable.StateListener() {

                                    @Override
                                    public void onStateChanged(int dialogType, int code, boolean okOrCancel) {
                                        if (okOrCancel && code == 2 && null != cb) {
                                            cb.onFailure(null);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Offers the VIP reward once gender and birthday are filled. The pingback is sent before the
     * isAdded check, so it goes out even when no dialog can be shown. Both buttons set
     * vipTaskDone, so handleKeyEvent no longer takes over back, and then leave the page.
     */
    private void showVipCompleteDialog(final Activity activity) {
        PassportPingback.sendActPingback("vip_mission_complete", "profile_edit");

        if (!isAdded()) {
            return;
        }

        ConfirmDialog.createConfirmDialog(activity,
                getString(R.string.psdk_edit_info_success_obtain_vip),
                getString(R.string.psdk_edit_info_ignore),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignoring the offer still reports RESULT_OK to the activity passed in.
                        activity.setResult(Activity.RESULT_OK);
                        vipTaskDone = true;
                        hostActivity.handleBackPressed();
                    }
                },
                getString(R.string.psdk_edit_info_get_now),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToVipMission();
                        PassportPrefs.setVipMissionPending(false);
                        vipTaskDone = true;
                        hostActivity.handleBackPressed();
                    }
                });
    }

    /**
     * Builds the router JSON with biz_id 100, sub id 106 and the fixed parameter strings, then
     * starts it from the host. A JSONException is only logged, and in that case nothing opens.
     */
    public void goToVipMission() {
        PassportPingback.sendStatisticWithSource("clk_vip_mission_complete", "vip_mission_complete", "profile_edit");
        JSONObject params = new JSONObject();
        try {
            params.put("biz_id", 100);
            params.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 106);
            bizParams.put("biz_params", "jt=1&bizId=lequmembertask&componentName=RNTemplate");
            bizParams.put("biz_dynamic_params", "");
            bizParams.put("biz_statistics", "jt=1");
            bizParams.put("biz_extend_params", "biz_extend_params=jt");
            JsonUtils.putJson(params, "biz_params", bizParams);
            ActivityRouter.getInstance().start(hostActivity, params.toString());
        } catch (JSONException e) {
            LogBuffer.log("PhoneEditPersonalInfoUI", e.getMessage());
        }
    }

    /**
     * Loads the user's login response from the passport module, then the cached account info that
     * holds the province and city lists, and applies both. The loading dialog shown here is
     * dismissed in applyUserInfo or in onFail.
     */
    private void openPhoneVerify() {

        hostActivity.showLoading(hostActivity.getString(R.string.psdk_phone_loading_data_waiting));
        ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(204), new Callback() {
            @Override
            public void onSuccess(Object obj) {
                // The module result is cast straight to LoginResponse. Province and city lists are
                // parsed only from non-null cached data, and a failed cache fetch still applies
                // the user info.
                final UserInfo.LoginResponse loginResponse = (UserInfo.LoginResponse) obj;
                PassportAccountApi.getCachedAccountInfo(new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (data != null) {
                            Province.parseProvinces(data);
                            City.parseCities(data);
                        }
                        applyLoadedInfo(loginResponse);
                    }

                    @Override
                    public void onFailure(Object data) {
                        applyLoadedInfo(loginResponse);
                    }
                });
            }

            // Stores the response and loads the flags that reportEditStats needs. With a non-null
            // response it then fills the views, aligns the province and city selections with the
            // login data, redraws the region and recomputes progress.
            final void applyLoadedInfo(UserInfo.LoginResponse response) {
                loginResponse = response;
                loadSettingFlags();
                if (loginResponse != null) {
                    applyUserInfo(loginResponse);
                    Province.syncSelectionWithLogin();
                    City.syncSelectionWithLogin();
                    refreshCity();
                    updateProgress();
                    reportEditStats();
                }
            }

            @Override
            public void onFail(Object o) {
                // Failure swaps the form for the empty layout, and a tap on that layout calls
                // openPhoneVerify again.
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                showPhoneEmptyLayout(true);
            }
        });
    }

    /**
     * Each flag is "0" when LoginPrefs reports the field set and "1" when it does not. These
     * strings tag every per-field pingback on this page.
     */
    final void loadSettingFlags() {
        iconFlag = LoginPrefs.isIconSet() ? "0" : "1";
        nicknameFlag = LoginPrefs.isNicknameSet() ? "0" : "1";
        signFlag = LoginPrefs.isSignSet() ? "0" : "1";
        genderFlag = LoginPrefs.isGenderSet() ? "0" : "1";
        birthdayFlag = LoginPrefs.isBirthdaySet() ? "0" : "1";
        posFlag = LoginPrefs.isProvinceSet() ? "0" : "1";
    }

    /**
     * The empty layout and the form's scroll view are shown one at a time, never both.
     */
    private void showPhoneEmptyLayout(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the form, dismisses loading and fills the views, respecting the nickname and sign
     * locks. Gender and birthday labels are filled only outside the post-registration flow. Any
     * exception is logged and stops the remaining steps, but the steps already done stay in
     * effect.
     */
    private void applyUserInfo(final UserInfo.LoginResponse loginResponse) {
        try {
            showPhoneEmptyLayout(false);
            hostActivity.dismissLoadingDialog();
            if (loginResponse != null) {
                avatarHelper.setAvatarUri(loginResponse.email);
                if (!PassportPrefs.isNicknameLocked()) {
                    nicknameView.setText(loginResponse.uname);
                }

                if (!PassportPrefs.isSignLocked()) {
                    signView.setText(loginResponse.selfIntro);
                }

                // EditInfoHelper turns the stored gender code and the birthday into display text.
                // An empty result keeps the placeholder and its colour.
                if (!baseLine) {
                    String gender = EditInfoHelper.getGenderText(hostActivity,
                            loginResponse.gender);

                    if (!PBUtils.isNullOrEmpty(gender)) {
                        genderView.setText(gender);
                        setTextColorByState(genderView, false);
                    }

                    String birthData = EditInfoHelper.formatBirthday(loginResponse.birthday);

                    if (!PBUtils.isNullOrEmpty(birthData)) {
                        birthView.setText(birthData);
                        setTextColorByState(birthView, false);
                    }
                }

                //记录当前昵称
                lastNickname = loginResponse.uname;

                //同步本地对象和loginResponse收集信息存储
                UserInfo userInfo = (UserInfo) ModuleManager.getInstance()
                        .getPassportModule().getDataFromModule(PassportExBean.obtain(302));
                // The module's user info gets the fresh email and nickname copied in and is then
                // saved through PassportCore, so later cached reads match this response.
                userInfo.getLoginResponse().email = loginResponse.email;
                userInfo.getLoginResponse().uname = loginResponse.uname;//昵称
                UserInfo.LoginResponse resp = userInfo.getLoginResponse();
                resp.uname = loginResponse.uname;
                resp.email = loginResponse.email;
                userInfo.setLoginResponse(resp);
                PassportCore.saveUserInfo(userInfo);
                // Prepares birthDialog from the birthday just written to birthView.
                showBirthPicker();
            }
        } catch (Exception e) {
            LogBuffer.log("PhoneEditPersonalInfoUI", e.toString());
        }
    }

    /**
     * Shows the region row only when both the province list and the city map are non-empty, and
     * wires its click there. Progress is recomputed in every case.
     */
    final void refreshCity() {
        //加载下方地区选择View
        View cityLayout = rootView.findViewById(R.id.city_layout);
        View cityLine = rootView.findViewById(R.id.line_city);
        //数据对象省市为空,不显示地区View(即隐藏地区选择主体区域)
        if (Province.provinces.isEmpty() || City.citiesByProvince.isEmpty()) {
            cityLayout.setVisibility(View.GONE);
            cityLine.setVisibility(View.GONE);
        } else {
            cityLayout.setVisibility(View.VISIBLE);
            cityLayout.setOnClickListener(this);
            cityLine.setVisibility(View.VISIBLE);

            //用户信息设置省,市信息
            if (Province.currentProvince == null || City.currentCity == null) {
                cityView.setText(null);
            } else if (TextUtils.equals(Province.currentProvince.name, City.currentCity.cityName)) {
                cityView.setText(City.currentCity.cityName);
            } else {
                String area = Province.currentProvince.name + " " + City.currentCity.cityName;
                cityView.setText(area);
            }
        }

        updateProgress();
    }

    /**
     * Expects birthView text as year, month and day separated by '-'. The month is shifted to
     * zero-based, matching the Calendar.MONTH value that showDefaultBirthPicker uses. Example:
     * "1990-09-05" gives year 1990, month 8, day 5. Empty text, a part count other than three, or
     * a non-number falls back to today.
     */
    private void showBirthPicker() {
        String birth = birthView.getText().toString();

        if (!TextUtils.isEmpty(birth)) {
            try {
                String[] sps = birth.split("-");
                if (sps.length == 3) {
                    int year = Integer.parseInt(sps[0]);
                    int month = Integer.parseInt(sps[1]);
                    int day = Integer.parseInt(sps[2]);
                    birthDialog = new DatePopupWindow(this.hostActivity, this, birthDateListener, year, month - 1, day);
                } else {
                    showDefaultBirthPicker();
                }
            } catch (Exception e) {
                showDefaultBirthPicker();
            }
        } else {
            showDefaultBirthPicker();
        }
    }

    /**
     * Reads calendar set by loadPageData; before that, the field is null and this would throw
     * NullPointerException.
     */
    private void showDefaultBirthPicker() {
        birthDialog = new DatePopupWindow(this.hostActivity, this, birthDateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds the popup once and routes its two radios and two buttons to onClick. On each call it
     * pre-checks the boy radio only when the label equals the male string; an empty or female
     * label checks the girl radio.
     */
    private void showGenderPicker() {
        if (genderPicker == null) {
            genderPicker = new GenderPopupWindow(hostActivity);
            genderPicker.getBoyRadio().setOnClickListener(this);
            genderPicker.getGirlRadio().setOnClickListener(this);
            genderPicker.getCancelView().setOnClickListener(this);
            genderPicker.getOkView().setOnClickListener(this);
        }

        String currentGender = genderView.getText().toString();
        if (getString(R.string.psdk_edit_info_male).equals(currentGender)) {
            genderPicker.getBoyRadio().setChecked(true);
        } else {
            genderPicker.getGirlRadio().setChecked(true);
        }
        genderPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirm handler of the region popup. It requires both a province and a city, showing a toast
     * for the first one missing, and saves only while the popup is showing.
     */
    private View.OnClickListener cityPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Province.currentProvince == null) {
                ToastUtils.showToastRes(hostActivity, R.string.psdk_editinfo_select_province);
                return;
            }
            if (City.currentCity == null) {
                ToastUtils.showToastRes(hostActivity, R.string.psdk_editinfo_select_city);
                return;
            }

            if (cityDialog != null && cityDialog.isShowing()) {
                cityDialog.dismiss();
                //保存省市选择
                UserInfo userInfo = PassportClient.getUserInfo();
                String initTimezone = userInfo.getLoginResponse().city;
                String initlocation = userInfo.getLoginResponse().province;
                String provinceCode = Province.currentProvince.code;
                String cityCode = City.currentCity.cityCode;
                // The selected codes are compared with the stored city and province. A value
                // equal to the stored one is sent as "", so only the part that changed is submitted.
                if (cityCode.equals(initTimezone)) {
                    cityCode = "";
                }
                if (provinceCode.equals(initlocation)) {
                    provinceCode = "";
                }
                // Example: with stored province P1 and city C1, choosing P1 with C2 sends province
                // "" and city "C2".
                final String province = provinceCode;
                final String timezone = cityCode;

                saveInfo("", "", province, timezone, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // On confirmed success the pending flags are cleared and the label is
                        // redrawn. Only non-empty codes are written back to the detailed user
                        // info, so an unchanged part keeps its stored code.
                        LoginPrefs.setProvincePending(false);
                        LoginPrefs.setCityPending(false);
                        refreshCity();

                        UserInfo userInfo = PassportClient.getUserInfoDetail();
                        if (!PBUtils.isNullOrEmpty(province)) {
                            userInfo.getLoginResponse().province = province;
                        }
                        if (!PBUtils.isNullOrEmpty(timezone)) {
                            userInfo.getLoginResponse().city = timezone;
                        }
                        PassportClient.updateUserInfo(userInfo);
                    }

                    @Override
                    public void onFailure(Object data) {

                    }
                });
            }
        }
    };

    /**
     * Rejects dates after today by comparing the year, then the zero-based month within the
     * current year, then the day within the current month. Each check has its own toast.
     */
    DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            if (year > calendar.get(Calendar.YEAR)) {
                ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.psdk_half_info_year_cant_set_future));
                return;
            } else if (year == calendar.get(Calendar.YEAR)) {
                if (monthOfYear > calendar.get(Calendar.MONTH)) {
                    ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.psdk_half_info_month_cant_set_future));
                    return;
                } else if (monthOfYear == calendar.get(Calendar.MONTH)) {
                    if (dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                        ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.psdk_half_info_day_cant_set_future));
                        return;
                    }
                }
            }

            // monthOfYear is zero-based, so 1 is added, with a leading zero below 9: 8 gives "09"
            // and 9 gives "10". Days below 10 are padded too: 5 gives "05".
            String month = monthOfYear < 9 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
            String day = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
            final String dateText = year + "-" + month + "-" + day;

            // The stored birthday is compared with the string form of parseBirthDate's long, and
            // an equal value sends nothing.
            final long dateMills = EditInfoHelper.parseBirthDate(dateText);
            String curTime = PassportClient.getUserInfo().getLoginResponse().birthday;

            if (String.valueOf(dateMills).equals(curTime)) {
                Logger.log("PhoneEditPersonalInfoUI", "birth is equal, so return");
                return;
            }
            // Only the birthday field is sent. On confirmed success the label, its colour, the
            // progress and the detailed user info are all updated with the same text and value.
            saveInfo("", String.valueOf(dateMills), "", "", new ResultCallback<String>() {

                @Override
                public void onSuccess(String data) {
                    //修改保存到本地的数据时的标识
                    PassportPrefs.setBirthdayChanged(false);
                    //修改生日
                    birthView.setText(dateText);
                    setTextColorByState(birthView, false);
                    //更新进度
                    updateProgress();
                    UserInfo info = PassportClient.getUserInfoDetail();
                    info.getLoginResponse().birthday = String.valueOf(dateMills);
                    PassportClient.updateUserInfo(info);
                }

                @Override
                public void onFailure(Object data) {
                }
            });
        }
    };


    /**
     * Undoes what onViewCreated set up: clears edit mode, hides the keyboard, removes
     * avatarHelper's temp file and unregisters saveListener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().setEditMode(false);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        avatarHelper.cleanupTempFile();
        saveListener.unregister();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to avatarHelper after the base class has seen it.
        avatarHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is consumed with no further action while the avatar menu or any picker popup is
     * showing. Otherwise, with the VIP mission on and not yet finished, back shows a dialog
     * instead of leaving. That is the missing-field prompt when gender or birthday is empty in the
     * current user info, and the reward dialog when both are filled. All other keys go to the base
     * class.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (avatarHelper != null
                    && avatarHelper.popupMenu != null
                    && avatarHelper.popupMenu.isShowing()) {
                return true;
            } else if (genderPicker != null && genderPicker.isShowing()) {
                return true;
            } else if (birthDialog != null && birthDialog.isShowing()) {
                return true;
            } else if (cityDialog != null && cityDialog.isShowing()) {
                return true;
            }
        }

        //在点击返回按钮时，弹出Dialog提醒用户
        if (keyCode == KeyEvent.KEYCODE_BACK && !vipTaskDone && vipMissionEnabled) {

            UserInfo.LoginResponse response = PassportInitializer.getCurrentUserInfo().getLoginResponse();

            boolean genderEmpty = PBUtils.isNullOrEmpty(response.gender);
            boolean birthEmpty = PBUtils.isNullOrEmpty(response.birthday);

            if (genderEmpty || birthEmpty) {
                showCompleteVipDialog(genderEmpty, birthEmpty);
            } else {
                showVipCompleteDialog(hostActivity);
            }

            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Posts to rootView's queue, so the keyboard is hidden after the current event has been
     * handled. It asks only when the input method reports itself active.
     */
    private void hideKeyboard() {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager == null) {
                    return;
                }

                boolean active = inputMethodManager.isActive();
                if (active) {
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Shows loading with the avatar-upload text; hideLoading below dismisses the same host dialog.
     */
    @Override
    public void showLoading() {
        hostActivity.showLoading(getString(R.string.psdk_tips_upload_avator_going));
    }

    @Override
    public void hideLoading() {
        hostActivity.dismissLoadingDialog();
    }

    public void onEditSaved() {
        updateProgress();
    }

    /**
     * Counts the fields that LoginPrefs reports as not set (icon, nickname, birthday, region,
     * gender and sign) and scales the count by 100 with integer division by 6. Region counts only
     * when both province and city are unset. Example: two unset fields give 2*100/6 = 33, and all
     * six give 100.
     */
    final void updateProgress() {
        int percent = 0;

        if (!LoginPrefs.isIconSet()) {
            percent++;
        }

        if (!LoginPrefs.isNicknameSet()) {
            percent++;
        }

        if (!LoginPrefs.isBirthdaySet()) {
            percent++;
        }

        if (!LoginPrefs.isProvinceSet() && !LoginPrefs.isCitySet()) {
            percent++;
        }

        if (!LoginPrefs.isGenderSet()) {
            percent++;
        }

        if (!LoginPrefs.isSignSet()) {
            percent++;
        }
        percent = percent * 100 / 6;
        // A result of 0 hides the bar and shows the zero text. A result of 100 uses the green
        // drawable and green text, and anything in between uses the other drawable with orange
        // text.
        if (percent == 0) {
            progressBar.setVisibility(View.GONE);
            progressText.setText(hostActivity.getString(R.string.psdk_edit_info_zero));
        } else if (percent == 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(hostActivity,
                    R.drawable.psdk_editinfo_progress_bg_green));

            progressBar.setProgress(percent);
            progressText.setTextColor(0xff00cc36);
            progressText.setText(getString(R.string.psdk_editinfo_cur_process, percent) + "%");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.psdk_editinfo_progress_bg));

            progressBar.setProgress(percent);
            progressText.setTextColor(0xffff8534);
            progressText.setText(getString(R.string.psdk_editinfo_cur_process, percent) + "%");
        }
    }

    @Override
    public void onCancel() {
        if (baseLine) {
            PassportPingback.sendEvent("psprt_icon_cncl", getStatKey());
        }
    }

    /**
     * Updates the cached response's email field only when a response has been loaded, then clears
     * the avatar-changed flag in prefs.
     */
    @Override
    public void onAvatarUploaded(String email) {
        if (baseLine) {
            PassportPingback.sendEvent("psprt_icon_ok", getStatKey());
        }

        if (loginResponse != null) {
            loginResponse.email = email;
        }

        PassportPrefs.setAvatarChanged(false);
    }

    @Override
    public void onNicknameChanged(String newName) {
        // Both branches end in updateProgress. The first is taken when the name differs from
        // lastNickname and passes isValidNickname.
        if (lastNickname != null
                && !lastNickname.equals(newName)
                && EditInfoHelper.isValidNickname(newName)) {
            onEditSaved();
        } else {
            refreshProgress();
        }
    }

    private void refreshProgress() {
        updateProgress();
    }

    /**
     * Leaves through the host's back handling, and only while the fragment is attached.
     */
    private void finishPage() {
        if (!isAdded()) {
            return;
        }
        hostActivity.handleBackPressed();
    }

    /**
     * Pingback page key: "set_pwd" in the post-registration flow and "personaldata_modify"
     * otherwise.
     */
    private String getStatKey() {
        if (baseLine) {
            return "set_pwd";
        } else {
            return "personaldata_modify";
        }
    }

    public void onSignChanged(String sign) {
    }

    /**
     * Names what is missing in the prompt: the combined birthday-and-gender text when both are
     * empty, otherwise gender or birthday alone. Leave sets vipTaskDone and goes back, while the
     * edit-again button has no listener. With neither field empty it falls through to
     * showVipCompleteDialog.
     */
    private void showCompleteVipDialog(boolean genderEmpty, boolean birthEmpty) {
        if (genderEmpty || birthEmpty) {
            String text;

            if (genderEmpty && birthEmpty) {
                String birthDate = getString(R.string.psdk_edit_info_birth_and_gender);
                text = getString(R.string.psdk_complete_user_info_and_get_vip, birthDate);
            } else if (genderEmpty) {
                String gender = getString(R.string.psdk_edit_info_sex);
                text = getString(R.string.psdk_complete_user_info_and_get_vip, gender);
            } else {
                String birthDate = getString(R.string.psdk_edit_info_birthday);
                text = getString(R.string.psdk_complete_user_info_and_get_vip, birthDate);
            }

            ConfirmDialog.createConfirmDialog(hostActivity, text,
                    getString(R.string.psdk_edit_info_leave),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vipTaskDone = true;
                            hostActivity.handleBackPressed();
                        }
                    },
                    getString(R.string.psdk_edit_info_edit_again), null);
        } else {
            showVipCompleteDialog(hostActivity);
        }
    }

    @Override
    public void onResult(boolean yes) {
        // Birth popup outcome: yes sends save_birth and no sends back, both tagged with
        // birthdayFlag.
        if (yes) {
            PassportPingback.sendPsprtEvent("save_birth", "embed_birth", "profile_edit", birthdayFlag);
        } else {
            PassportPingback.sendPsprtEvent("back", "embed_birth", "profile_edit", birthdayFlag);
        }
    }

    @Override
    public void onCityResult(boolean yes) {
        // Region popup outcome: yes sends save_pos and no sends back, both tagged with posFlag.
        if (yes) {
            PassportPingback.sendPsprtEvent("save_pos", "embed_pos", "profile_edit", posFlag);
        } else {
            PassportPingback.sendPsprtEvent("back", "embed_pos", "profile_edit", posFlag);
        }
    }
}
