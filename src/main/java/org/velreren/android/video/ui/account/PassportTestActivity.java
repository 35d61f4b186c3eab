/*
 * Demo screen for passport features. onCreate builds a five-entry menu grid and an account button
 * that reflects login state, then keeps the button current through a user listener. It also
 * registers a device callback that can trigger token relogin or a guided relogin page, and finally
 * initialises the device identity and starts a silent login. onDestroy unregisters the listener.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.iqiyi.passport.util.DeviceIdentity;
import com.iqiyi.passport.ui.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.video.module.session.listener.AbstractUserListener;

public class PassportTestActivity extends Activity {
    private GridView menuGrid;
    private AbstractUserListener userInfoListener;
    private Button accountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.psdk_activity_test_passport);
        initViews();
        // Rebuilds the account button from the new user whenever the user changes; onDestroy calls
        // unregister on this listener.
        userInfoListener = new AbstractUserListener() {
            @Override
            protected void handleUserChange(UserInfo current, UserInfo previous) {
                updateAccountButton(current);
            }
        };
        // Must come after initViews, because updateAccountButton dereferences accountButton, which
        // initViews looks up.
        updateAccountButton(PassportCore.getUserInfo());
        registerLoginCallback();
        DeviceIdentity.init();
        InterflowSdk.silentLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userInfoListener.unregister();
    }

    private void initViews() {
        accountButton = (Button) findViewById(R.id.bt_login);
        menuGrid = (GridView) findViewById(R.id.gv_main);
        ArrayAdapter<String> gridAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[] {
                "换肤",
                "账号与安全页",
                "最近的passport接口log",
                "wiki",
                "退登"
        });
        menuGrid.setAdapter(gridAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the indexes of the label array above. Position 0 does nothing,
                // and position 3 copies a fixed demo text to the clipboard and toasts it.
                switch(position) {
                    case 0:
                        break;
                    case 1:
                        PassportHelper.toAccountActivity(getActivity(), -2, false, -1);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        // The target is named only by string, so the compiler does not check it.
                        // If no activity with that name is declared, startActivity throws
                        // ActivityNotFoundException.
                        intent.setClassName(getPackageName(), "org.velreren.android.video.activitys.SearchLogActivity");
                        intent.putExtra("text", PassportTestActivity.class.getName());
                        startActivity(intent);
                        break;
                    case 3:
                        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        String str = "Demo demo";
                        cm.setPrimaryClip(ClipData.newPlainText(null, str));
                        ToastUtils.showToast(getActivity(), "已复制:" + str);
                        break;
                    case 4:
                        PassportCore.logout();
                        break;
                }
            }
        });
    }


    /**
     * Whether the user is logged in comes from PassportCore.isLoggedIn(), not from the argument.
     * The argument only feeds the info dialog.
     */
    private void updateAccountButton(final UserInfo userInfo) {
        if (PassportCore.isLoggedIn()) {
            accountButton.setText("查看用户信息");
            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the userInfo captured when this listener was set, which is the user
                    // from the last update, not a fresh lookup.
                    ConfirmDialog.showInfoDialog(getActivity(), userInfo.toString(), null, "");
                }
            });
        } else {
            accountButton.setText("未登录");
            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportHelper.toAccountActivity(getActivity(), 1, false, -1);
                }
            });
        }
    }


    private void registerLoginCallback() {
        // Registers for the lifetime of the call. onAutoRelogin triggers a token relogin, and
        // onGuideLogin opens the relogin guide. GuideReLoginActivity.start takes the name before
        // the token, the reverse of the callback's parameter order.
        PassportCore.registerCallback(new DeviceCallback() {
            @Override
            public void onAutoRelogin() {
                autoRelogin();
            }

            @Override
            public void onGuideLogin(String token, String uname) {
                GuideReLoginActivity.start(getActivity(), uname, token);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Relogs in with the auth cookie from VipUtils. Only a guide-login outcome has an effect,
     * opening the same relogin page as the registered callback; the other two callbacks are empty.
     */
    private void autoRelogin() {
        PassportCore.reloginWithToken(VipUtils.getAuthCookie(), new DeviceCallback() {
            @Override
            public void onAutoRelogin() {

            }

            @Override
            public void onGuideLogin(String token, String uname) {
                GuideReLoginActivity.start(getActivity(), uname, token);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Lets the anonymous listeners above get this activity without writing
     * PassportTestActivity.this.
     */
    private Activity getActivity() {
        return this;
    }
}
