package com.iqiyi.pui.lite;

/**
 * The name the lite flow (PassportLoginUiImpl) uses for the phone and password login dialog:
 * LitePasswordLoginDialog.show(activity) shows a LitePhonePwdLoginDialog.
 */
public class LitePasswordLoginDialog extends LitePhonePwdLoginDialog {
}
