/*
 * Wires the account UI: PhoneAccountController's factory creates a new AccountPageRouter for each
 * PhoneAccountActivity, and AccountUiManager gets an AccountUiBridge. Each call replaces what an
 * earlier call set; initFull calls it in the main process.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.accountpage.AccountPageRouter;
import com.iqiyi.accountpage.AccountUiBridge;
import com.iqiyi.pui.AccountUiManager;
import com.iqiyi.pui.PhoneAccountController;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public class PuiComponentInit {
    public static void registerComponents() {
        PhoneAccountController.factory = new PhoneAccountController.ControllerFactory() {
            @Override
            public PhoneAccountController create(PhoneAccountActivity activity) {
                return new AccountPageRouter(activity);
            }
        };
        AccountUiManager.instance = new AccountUiBridge();
    }
}
