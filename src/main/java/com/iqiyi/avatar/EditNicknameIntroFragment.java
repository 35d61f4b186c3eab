/*
 * Single page that edits either the nickname (edit type 1, limit 30 counted characters) or the
 * self introduction (any other type, limit 280); the type comes from the host activity's extra
 * Bundle. onViewCreated picks the views and the initial text, then sets up the top bar, the tips
 * and a text watcher. The watcher trims overlong input, updates the counter and enables Save only
 * when the text differs from the initial text. Save validates the length and posts the value. On
 * code A00000 it writes the value into the cached profile and leaves. The shared saved flag
 * decides whether the back key and leaving the page ask about unsaved changes.
 */
package com.iqiyi.avatar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.JsonUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.PassportPrefs;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.CustomDialog;
import com.iqiyi.pui.page.BasePageFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.api.PassportAccountApi;

public class EditNicknameIntroFragment extends BasePageFragment implements View.OnClickListener
{

    /**
     * Page tag sent with pingback events: nkname_edit or sign_edit.
     */
    private String rpage;
    /**
     * "0" when the matching LoginPrefs flag is set, "1" otherwise; sent with the page-open event.
     */
    private String pingbackFlag;
    /**
     * Limit measured in NetworkUtils.countChars units, not String.length; 30 for the nickname, 280
     * for the intro.
     */
    private int maxLength;
    /**
     * 1 edits the nickname; any other value edits the intro. It stays 0 when the extra data is not
     * a Bundle, which selects the intro branch.
     */
    private int editType;
    /**
     * Once true, the back key is no longer intercepted and confirmExit skips its dialog.
     */
    private boolean saved;
    private EditText inputEdit;

    private TextView tipsView;
    /**
     * Baseline for isContentChanged. It starts as the imported text from the Bundle or falls back
     * to the cached profile value, and it may stay null.
     */
    private String initialText;
    /**
     * Looked up only in nickname mode; it stays null for the intro, hence the null checks wherever
     * it is used.
     */
    private ImageView clearButton;
    private TextView countTip;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_fragment_edit_nickname_selfinfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        View nickNameView = view.findViewById(R.id.rl_nickname);
        View signView = view.findViewById(R.id.rl_self_intro);
        Object data = this.hostActivity.getExtraData();
        if (data instanceof Bundle)
        {
            Bundle bundle = (Bundle) data;
            // Defaults to 1 (nickname) when the Bundle carries no type.
            this.editType = bundle.getInt("KEY_EDIT_REAL_INFO_TYPE", 1);
            this.initialText = bundle.getString("KEY_EDIT_INFO_IMPORT_NAME");
        }
        this.tipsView = view.findViewById(R.id.psdk_tv_tips);
        UserInfo userInfo = PassportClient.getUserInfo();
        if (this.editType == 1)
        {
            this.pingbackFlag = LoginPrefs.isNicknameSet() ? "0" : "1";
            this.countTip = view.findViewById(R.id.psdk_tv_nickname_num_tips);
            this.clearButton = view.findViewById(R.id.psdk_iv_nickname_clear);
            this.inputEdit = view.findViewById(R.id.psdk_et_nickname);
            this.inputEdit.setHint(R.string.psdk_editinfo_good_name_hint);
            this.maxLength = 30;
            this.clearButton.setOnClickListener(this);
            nickNameView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.GONE);
            // The profile nickname is used as the starting text only when the PassportPrefs flag
            // is unset and nothing was imported.
            if (!PassportPrefs.isFlagSet() && PBUtils.isNullOrEmpty(this.initialText))
            {
                this.initialText = userInfo.getLoginResponse().nickname;
            }
            this.rpage = "nkname_edit";
        }
        else
        {
            this.pingbackFlag = LoginPrefs.isSignSet() ? "0" : "1";
            this.countTip = view.findViewById(R.id.psdk_tv_self_intro_num_tips);
            this.inputEdit = view.findViewById(R.id.psdk_et_self_intro);
            this.inputEdit.setHint(R.string.psdk_editinfo_intro_hint);
            this.maxLength = 280;
            nickNameView.setVisibility(View.GONE);
            signView.setVisibility(View.VISIBLE);
            if (PBUtils.isNullOrEmpty(this.initialText))
            {
                this.initialText = userInfo.getLoginResponse().selfIntro;
            }
            this.rpage = "sign_edit";
        }
        PassportPingback.sendEvent(this.rpage, this.pingbackFlag);
        // Order matters: the top bar must exist before setupTextWatcher. prefillText, called from
        // there, fires onTextChanged, which reaches the Save view through updateSaveButton.
        this.setupTopBar();
        this.showTips();
        this.setupTextWatcher();
    }

    /**
     * The listener is added before prefillText so that prefilled text is counted and checked like
     * typed input.
     */
    private void setupTextWatcher()
    {
        this.inputEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                String text = String.valueOf(charSequence);
                if (PBUtils.isNullOrEmpty(text) && clearButton != null)
                {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                else if (clearButton != null)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // countChars may weigh characters differently from String.length, so every limit
                // is checked in its units.
                int charNum = NetworkUtils.countChars(text);
                // Over the limit the input is trimmed. limitText calls setText, which re-enters
                // this method with the shorter text, and that pass sets the counter. Example:
                // pasting a 33-unit nickname shows the toast, trims it to 30, and the nested call
                // shows "30/30".
                if (charNum > maxLength)
                {
                    if (editType == 1)
                    {
                        ToastUtils.showToastRes(hostActivity, R.string.psdk_half_info_nickname_within_number);
                        limitText(text, 30);
                    }
                    else
                    {
                        ToastUtils.showToastRes(hostActivity, R.string.psdk_intro_max);
                        limitText(text, 280);
                    }
                }
                else
                {
                    countTip.setText(charNum + "/" + maxLength);
                }
                // Runs after every change, including the nested call caused by limitText.
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        this.prefillText();
    }

    /**
     * Non-empty initial text goes through setText, so the watcher sets the counter. Save stays
     * disabled because the text equals initialText. With empty text no change event fires, so the
     * counter is set directly. The cursor is placed at the end.
     */
    private void prefillText()
    {
        if (!TextUtils.isEmpty(this.initialText))
        {
            this.inputEdit.setText(this.initialText);
            this.inputEdit.setSelection(this.inputEdit.getText().toString().length());
        }
        else
        {
            this.countTip.setText("0/" + this.maxLength);
            if (this.clearButton != null)
                this.clearButton.setVisibility(View.INVISIBLE);
        }
        this.inputEdit.requestFocus();
        LoginUiHelper.initViews(this.inputEdit, hostActivity);
    }

    /**
     * Casts the host to PhoneAccountActivity, which throws ClassCastException for any other host.
     * Save starts disabled and is enabled later only by updateSaveButton.
     */
    private void setupTopBar()
    {
        PhoneAccountActivity phoneAccountActivity = (PhoneAccountActivity) this.hostActivity;
        TextView title = phoneAccountActivity.getLeftBackView();
        title.setVisibility(View.VISIBLE);
        title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editType == 1)
                {
                    PassportPingback.sendEvent("back", "top_navigation_bar");
                }
                else
                {
                    PassportPingback.sendEvent("back", "top_navigation_bar");
                }
                exitPage();
            }
        });
        TextView rightView = phoneAccountActivity.getRightTextView();
        rightView.setVisibility(View.VISIBLE);
        rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightView.setEnabled(false);
        rightView.setText(R.string.psdk_phone_my_account_save);
        rightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editType == 1)
                {
                    PassportPingback.sendEvent("save_nkname", "top_navigation_bar");
                }
                else
                {
                    PassportPingback.sendEvent("save_sign", "top_navigation_bar");
                }
                hideKeyboard();
                save();
            }
        });
    }

    private void updateSaveButton()
    {
        PhoneAccountActivity activity = (PhoneAccountActivity) this.hostActivity;
        boolean changed = this.isContentChanged();
        activity.getRightTextView().setEnabled(changed);
    }

    /**
     * Compares against initialText, not the server value. When initialText is null, any text, even
     * empty, counts as changed, because equals(null) is false.
     */
    private boolean isContentChanged()
    {
        return !(inputEdit.getText().toString().equals(this.initialText));
    }

    private void hideKeyboard()
    {
        LoginUiHelper.setupActivity(this.hostActivity);
    }

    private void exitPage()
    {
        LoginUiHelper.setupActivity(this.hostActivity);
        confirmExit();
    }

    /**
     * Back is intercepted only while saved is false; once it is set, the key goes to the base
     * class handler.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event)
    {
        boolean isBackKey = !this.saved && keyCode == KeyEvent.KEYCODE_BACK;
        if (isBackKey)
        {
            exitPage();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Compares against the current cached profile rather than initialText, so an imported name
     * that was never saved still counts as modified.
     */
    private void confirmExit()
    {
        if (!isAdded())
            return;
        UserInfo info = PassportClient.getUserInfo();
        final String originalText;
        if (this.editType == 1)
        {
            originalText = info.getLoginResponse().nickname;
        }
        else
        {
            originalText = info.getLoginResponse().selfIntro;
        }
        String inputText = this.inputEdit.getText().toString();
        // ask whether to save only when there are unsaved edits
        boolean modified = !TextUtils.isEmpty(inputText) && !this.saved && !inputText.equals(originalText);
        // Example: profile nickname "abcd", input "abcde", not saved: the dialog offers discard on
        // the left and save on the right. Cleared input leaves without asking.
        if (modified)
        {
            showConfirmDialog(
                    this.hostActivity, getString(R.string.psdk_phone_my_account_is_save),
                    getString(R.string.psdk_phone_my_account_not_save),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            saved = true;
                            markSavedAndExit();
                        }
                    },
                    getString(R.string.psdk_phone_my_account_save),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Saving from the dialog leaves the page only if the reply code is
                            // A00000.
                            save();
                        }
                    });
        }
        else
        {
            markSavedAndExit();
        }
    }

    /**
     * An empty message falls back to a generic resource string. The dialog ignores taps outside
     * it, and the right button is bold only when PBUtils.isWeChatInstalled returns true.
     */
    private static void showConfirmDialog(Activity activity,
                                          String message,
                                          String leftText,
                                          View.OnClickListener onNeg,
                                          String rightText,
                                          View.OnClickListener onPos)
    {
        CustomDialog.Builder builder = ConfirmDialog.createDialogBuilder(
                activity, null, PBUtils.isNullOrEmpty(message) ?
                activity.getString(AccountResources.string.psdk_member_sign_in_failed) : message,
                leftText, onNeg, rightText, onPos);
        boolean primary = PBUtils.isWeChatInstalled(activity);
        builder.setPositiveBold(primary);
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * saved is set before handing back to the activity, so the back key and confirmExit no longer
     * stop the exit.
     */
    private void markSavedAndExit()
    {
        this.saved = true;
        this.hostActivity.handleBackPressed();
    }

    /**
     * The nickname needs 4 to 30 counted characters. The intro has only the 280 upper bound, so an
     * empty intro is sent. The field not being edited is sent as an empty string.
     */
    private void save()
    {
        String text = this.inputEdit.getText().toString();
        int length = NetworkUtils.countChars(text);
        if (this.editType == 1)
        {
            boolean valid = length <= 30 && length >= 4;
            if (valid)
                saveIfLoggedIn(text, "");
            else
                ToastUtils.showToastRes(this.hostActivity.getApplicationContext(),
                        R.string.psdk_half_info_nickname_must_be_legal);
        }
        else
        {
            if (length > 280)
                ToastUtils.showToastRes(this.hostActivity.getApplicationContext(),
                        R.string.psdk_intro_max);
            else
                saveIfLoggedIn("", text);
        }
    }

    /**
     * Does nothing, with no message, when the cached profile has no login response.
     */
    private void saveIfLoggedIn(String nickname, String intro)
    {
        if (PassportClient.getUserInfo().getLoginResponse() == null)
            return;
        requestSave(nickname, intro);
    }

    private void requestSave(String nickname, String intro)
    {
        this.hostActivity.showLoadingDialog(this.getString(R.string.psdk_tips_saving), false);
        PassportAccountApi.sendSimpleRequest(nickname, intro, new ResultCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                handleResult((String) o);
            }

            private void handleResult(String result)
            {
                // Dismissed before the isAdded check, so the loading dialog is closed even when
                // the fragment has detached.
                hostActivity.dismissLoadingDialog();
                if (!isAdded())
                    return;
                try
                {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtils.getJsonString(json, "code");
                    String msg = JsonUtils.getJsonString(json, "msg");
                    // A00000 is treated as success: the value is cached locally and the page
                    // exits.
                    if ("A00000".equals(code))
                    {
                        ToastUtils.showToastRes(hostActivity.getApplicationContext(), R.string.psdk_half_info_save_success);
                        saveLocal();
                        saved = true;
                        markSavedAndExit();
                    }
                    else
                    {
                        // P00181 also marks the page saved, so a later exit skips the keep-changes
                        // dialog; the server's msg is shown in either case.
                        if ("P00181".equals(code))
                            saved = true;
                        ToastUtils.showToast(hostActivity.getApplicationContext(), msg);
                    }
                }
                catch (JSONException e)
                {
                    // Reached when the reply is not valid JSON; a generic save-failed toast is
                    // shown.
                    LogBuffer.log("PhoneEditRealInfoPage-->", e.getMessage());
                    ToastUtils.showToastRes(hostActivity.getApplicationContext(), R.string.psdk_half_info_save_failed);
                }
            }

            @Override
            public void onFailure(Object o)
            {
                hostActivity.dismissLoadingDialog();
                if (!isAdded())
                    return;
                hostActivity.showDialogWithCallback(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Reads getUserInfoDetail and the current input text, so the cache gets the text that was just
     * sent. A nickname save also sets uname, and each mode clears its own LoginPrefs flag.
     */
    private void saveLocal()
    {
        UserInfo info = PassportClient.getUserInfoDetail();
        String newText = this.inputEdit.getText().toString();
        if (this.editType == 1)
        {
            info.getLoginResponse().nickname = newText;
            info.getLoginResponse().uname = newText;
            LoginPrefs.setNicknameFlag(false);
            PassportPingback.sendEvent("save_nkname_suc", this.rpage);
        }
        else
        {
            info.getLoginResponse().selfIntro = newText;
            LoginPrefs.setSignFlag(false);
            PassportPingback.sendEvent("save_sign_suc", this.rpage);
        }
        PassportClient.updateUserInfo(info);
    }

    /**
     * The page config is a JSON array: element 0 holds the nickname tip and element 1 the intro
     * tip, each under key msg. If the config cannot be parsed, it is logged and tipsView keeps its
     * text.
     */
    private void showTips()
    {
        String pageConfig = LoginPrefs.getPageConfig();
        try
        {
            JSONArray jsonArray = new JSONArray(pageConfig);
            int index = this.editType == 1 ? 0 : 1;
            JSONObject item = JsonUtils.getJsonObject(jsonArray, index);
            String msg = JsonUtils.getJsonString(item, "msg");
            if (!PBUtils.isNullOrEmpty(msg))
            {
                this.tipsView.setText(msg);
            }
        }
        catch (JSONException e)
        {
            LogBuffer.log("PhoneEditRealInfoPage-->", e.getMessage());
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.psdk_iv_nickname_clear)
        {
            // Clearing fires the watcher with empty text, which hides this button, resets the
            // counter and re-evaluates Save.
            this.inputEdit.setText(null);
        }
    }

    // drops trailing characters until the counted length fits the limit
    private void limitText(String text, int maxLen)
    {
        while (NetworkUtils.countChars(text) > maxLen)
        {
            text = text.substring(0, text.length() - 1);
        }
        // Example: 32 units at limit 30 drops characters from the end until countChars is at most
        // 30. The cursor keeps its old position, clamped to the new length.
        int index = this.inputEdit.getSelectionEnd();
        this.countTip.setText(NetworkUtils.countChars(text) + "/" + this.maxLength);
        // setText re-enters the watcher, which sets the counter again from the trimmed text.
        this.inputEdit.setText(text);
        this.inputEdit.setSelection(Math.min(index, text.length()));
    }
}
