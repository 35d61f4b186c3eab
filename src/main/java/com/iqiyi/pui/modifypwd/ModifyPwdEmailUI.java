/*
 * Lets a user start a password reset by email. It shows either the account's bound email in masked
 * form or an input field, and enables the send button only when there is an address to send.
 * onViewCreated loads the bound email before initViews, because initViews uses it to decide which
 * layout to show. A click on send does one of two things. When inspectFlag is set, it opens the
 * inspect-safe page with the address. Otherwise it asks the server to send the reset email and, on
 * success, records the address in LoginHelper and moves to the sent page.
 */
package com.iqiyi.pui.modifypwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.EAC;

public class ModifyPwdEmailUI extends PhoneBasePageFragment {
    private View emailAddressLayout;
    private TextView bindEmailText;
    private EAC emailInput;
    private ImageView clearButton;
    private TextView sendButton;
    /**
     * Bound email of the logged-in account; it stays unset when nobody is logged in, and then the
     * typed text is what gets sent.
     */
    private String email;
    /**
     * When true, the send button opens the inspect-safe page instead of sending the email
     * directly. It is kept across recreation under KEY_INSPECT_FLAG.
     */
    private boolean inspectFlag;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_modifypwd_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        loadEmail();
        initViews();

        // A fresh page reads the flag passed by the previous page; a recreated page reads what
        // onSaveInstanceState stored, so the flag survives rotation.
        if (savedInstanceState == null) {
            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }

        PassportHelper.showKeyboard(emailInput, hostActivity);
        initPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void loadEmail() {
        // Only a logged-in account has a bound email to offer; otherwise email is left unset.
        if (PassportCore.isLoggedIn()) {
            email = VipUtils.getEmail();
        }
    }

    private void restoreInspectFlag() {
        // The extra data may be absent or of another type; only a Bundle is read, and a missing
        // key leaves the flag false.
        Object bundle = hostActivity.getExtraData();
        if (bundle instanceof Bundle) {
            inspectFlag = ((Bundle)bundle).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    public void initViews() {
        emailAddressLayout = rootView.findViewById(AccountResources.id.rl_modifypwd_emailaddress);
        bindEmailText = rootView.findViewById(AccountResources.id.tv_modifypwd_bindemail);
        emailInput = rootView.findViewById(AccountResources.id.phoneMyAccountEmail);
        sendButton = rootView.findViewById(AccountResources.id.tv_sendemail);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = false;
                // The clear icon is shown only while the field has text.
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                if (s == null) {
                    return;
                }

                // The button is enabled only for non-empty text that NetworkUtils.isEmail accepts;
                // clearing the field disables it again.
                if (s.toString().length() != 0) {
                    if (NetworkUtils.isEmail(s.toString())) {
                        enabled = true;
                    }
                }

                sendButton.setEnabled(enabled);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The keyboard is hidden before leaving for the inspect page; the direct-send path
                // hides it inside sendVerifyEmail.
                if (inspectFlag) {
                    PassportHelper.hideKeyboard(hostActivity);
                    openInspectPage();
                } else {
                    sendVerifyEmail();
                }
            }
        });

        // With a bound email, the input area and divider are hidden and the send button is enabled
        // at once, because getEmailInput falls back to the bound address when the field is empty.
        if (!TextUtils.isEmpty(email)) {
            emailAddressLayout.setVisibility(View.GONE);
            bindEmailText.setVisibility(View.VISIBLE);

            // Masks the local part of the bound email, keeping its first and last character
            String[] emailSplit = email.split("@");
            String prefix = emailSplit[0];
            int len = prefix.length();

            char first = prefix.charAt(0);
            char last = prefix.charAt(len - 1);

            StringBuilder sb = new StringBuilder();
            sb.append(first);
            for (int i = 0; i < len - 2; i++) {
                sb.append("*");
            }
            if (len > 1) {
                sb.append(last);
            }

            // Only the local part is swapped; the rest of the address is kept as it is.
            String maskedEmail = sb.toString() + email.substring(len);
            String hint = String.format(getString(AccountResources.string.psdk_modify_pwd_email_bind), maskedEmail);
            // The formatted string is rendered as HTML, so markup in the resource string takes
            // effect.
            bindEmailText.setText(Html.fromHtml(hint));

            sendButton.setEnabled(true);
            rootView.findViewById(AccountResources.id.phoneMyAccountDividerImage).setVisibility(View.GONE);
        }

        clearButton = (ImageView) rootView.findViewById(AccountResources.id.img_delete_t);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting empty text fires the watcher, which hides this icon and disables the
                // send button.
                emailInput.setText("");
            }
        });
    }

    private void openInspectPage() {
        Bundle bundle = new Bundle();
        bundle.putString("email", getEmailInput());
        // 8 is the same page action code the entrance page passes along with KEY_INSPECT_FLAG.
        bundle.putInt("page_action_vcode", 8);
        hostActivity.showPageWithData(AccountPage.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void sendVerifyEmail() {
        PassportPingback.sendEvent("get_mil", getRpage());
        PassportHelper.hideKeyboard(hostActivity);
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        PassportNetApi.sendModifyPwdEmail(getEmailInput(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                // isAdded guards against touching hostActivity after the fragment is detached; in
                // that case the loading dialog is left as is.
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // The sent page and its resend button read the address back from LoginHelper, so
                // it is stored before navigating.
                LoginHelper.getInstance().setModifyPwdEmail(getEmailInput());
                hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_SENT.ordinal(), true, null);
            }

            @Override
            public void onFailed(Object object) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // A String failure is shown as a server message in a dialog. Anything else,
                // including null, counts as a network failure: it sends a timeout pingback and
                // shows a toast.
                if (object != null && object instanceof String) {
                    ConfirmDialog.showInfoDialog(hostActivity, (String) object, null, "");
                } else {
                    PassportPingback.sendEvent("psprt_timeout", getRpage());
                    ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    private String getEmailInput() {
        // Typed text wins; an empty field falls back to the bound email, which may be null for a
        // logged-out user.
        return TextUtils.isEmpty(emailInput.getText().toString()) ? email : emailInput.getText().toString();
    }

    @Override
    protected String getPageName() {
        return "ModifyPwdEmailUI";
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_mil";
    }
}
