/*
 * Builds the passport SDK's modal prompts as static helpers on an Activity: error and notice
 * boxes, two-, three- and four-button choices, a device-login guard and a fingerprint guide.
 * Simple boxes go through CustomDialog.Builder and are coloured by applyDialogColors before
 * show(). Multi-button boxes inflate a layout into a plain Dialog, and each TextView button
 * dismisses first, then runs the caller's listener if it is non-null. Most helpers replace an
 * empty or null message with the generic sign-in-failed string, block outside-touch dismissal, and
 * send a pingback once the dialog is shown. createConfirmDialog, createTwoButtonDialog and
 * createDialogBuilder form a chain that the other helpers reuse: button 1 is the negative action
 * and button 2 the bold positive one.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import com.iqiyi.passport.util.PBUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passport.util.Logger;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.pui.dialog2.CustomDialog;
import com.iqiyi.pui.outer.helper.RegisterLoginHelper;
import com.iqiyi.h.dialog.AccountDialogs;
import com.velreren.wxentry.WXLoginActivity;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class ConfirmDialog extends AccountDialogs {

    /**
     * Shows the device-login guard prompt and, on OK, routes the user to QR-code login. Nothing is
     * shown and no event is sent when the activity is null or already finishing, which keeps a
     * dialog from being attached to an activity that is going away. The rpage value tags the shown
     * event and both button events.
     */
    public static void showDeviceLoginGuard(Activity activity, String content, String rpage) {
        if (activity != null && !activity.isFinishing()) {
            // Sent before the dialog is built, so it counts every attempt to show the guard.
            PassportPingback.sendEvent("psprt_P00908", rpage);

            createConfirmDialog(activity, content, activity.getString(AccountResources.string.psdk_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("accguard_unprodevlogin_cancel", rpage);
                            // Cancel only closes the host when it is WXLoginActivity. In any other
                            // activity the dialog just closes and the user stays where they are.
                            if (activity instanceof WXLoginActivity) {
                                activity.finish();
                            }
                        }
                    }, activity.getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.sendEvent("accguard_unprodevlogin_ok", rpage);

                            // The source is set before navigating, so the QR login that follows is
                            // attributed to this guard.
                            LoginManager.getInstance().setPingbackSource("accguard_unprodevlogin_QR");
                            // Routing depends on the host. PhoneAccountActivity switches in place
                            // to the QR-code page. LiteAccountActivity or WXLoginActivity open the
                            // account activity and then finish themselves. Any other activity gets
                            // only the event and the source change, with no navigation.
                            if (activity instanceof PhoneAccountActivity) {
                                ((PhoneAccountActivity) activity).showPage(AccountPage.LOGIN_QR_CODE.ordinal());
                            } else if ((activity instanceof LiteAccountActivity) ||
                                    (activity instanceof WXLoginActivity)) {
                                // The arguments 11, false and -1 are passed as they stand.
                                // finish() follows the start request, so the calling screen is
                                // removed once the account activity has been requested.
                                PassportHelper.toAccountActivity(activity, 11, false, -1);
                                activity.finish();
                            }
                        }
                    });
            // Sent after createConfirmDialog has already shown the dialog, unlike the event above,
            // which fires before it.
            PassportPingback.sendPingback("accguard_unprodevlogin");
        }
    }

    /**
     * @param ctx       上下文
     * @param msg       错误消息
     * @param btn1Text  按钮1的文本
     * @param btn1Click 按钮1的点击事件
     * @param btn2Text  按钮2的文本
     * @param btn2Click 按钮2的点击事件
     */
    public static Dialog createConfirmDialog(Activity ctx, String msg, String btn1Text, View.OnClickListener btn1Click,
                                             String btn2Text,
                                             View.OnClickListener btn2Click) {
        // Empty or null text falls back to the generic sign-in-failed string, so the dialog never
        // opens blank.
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        // A null title is passed, so this is the untitled variant. btn1 becomes the negative
        // button and btn2 the bold positive one, and the returned dialog is already showing.
        return createTwoButtonDialog(ctx, null, msg, btn1Text, btn1Click, btn2Text, btn2Click);
    }


    /**
     * One-action notice built on createConfirmDialog. The first-button text and listener are
     * passed as null, so btn1Text and btn1Click land in the positive button slot.
     */
    public static void showMessageDialog(Activity ctx, String msg, String btn1Text, View.OnClickListener btn1Click) {
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        // When btn1Click is null, the button only dismisses, because createDialogBuilder skips
        // null callbacks.
        createConfirmDialog(ctx, msg, null, null, btn1Text, btn1Click);
    }

    /**
     * Delegates to showDismissableDialog with no dismiss listener; the three strings fill that
     * method's msg, code and isSendPing parameters in that order.
     */
    public static void showInfoDialog(Activity ctx, String title, String msg, String btnText) {
        showDismissableDialog(ctx, title, msg, btnText, null);
    }

    /**
     * Single-OK box that can append an error code and report it on OK. The listener fires on any
     * dismissal, including the OK button, whose handler ends with dismiss().
     */
    public static void showDismissableDialog(final Activity ctx, String msg, final String code,
                                             final String isSendPing,
                                             DialogInterface.OnDismissListener listener) {
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        String displayMsg = msg;
        // Example: msg "Network error" with code "E1" displays "Network error(E1)"; a null code
        // leaves the text unchanged.
        if (code != null) {
            displayMsg = msg + "(" + code + ")";
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(ctx).setMessage(displayMsg).setPositiveButton(AccountResources.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // No event is sent when code is null. Code P00117 has its own fixed event, and
                // every other code is reported through sendPsprtEvent with isSendPing and the pair
                // {code, "1/1"}.
                if (code != null) {
                    if ("P00117".equals(code)) {
                        PassportPingback.sendEvent("psprt_ok", "al_ronpwd");
                    } else {
                        PassportPingback.sendPsprtEvent(isSendPing, new String[]{code, "1/1"});
                    }
                }

                dialog.dismiss();
            }
        });
        applyDialogColors(builder);
        CustomDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        // The listener is attached right after show(), on the same thread, so it is in place
        // before the user can close the dialog.
        dialog.setOnDismissListener(listener);
        PassportPingback.sendPingback("psprt_pop");

    }

    /**
     * Three stacked actions in a plain Dialog built from the psdk_confirm_dialog_pwd layout. Each
     * button dismisses, then passes its own view to its listener; a null listener makes that
     * button a plain close.
     */
    public static void show3ButtonDialog(Activity ctx, String msg, String btn1Text, final View.OnClickListener btn1Click,
                                         String btn2Text,
                                         final View.OnClickListener btn2Click, String btn3Text, final View.OnClickListener btn3Click) {
        // Declared final so the click handlers below can close it.
        final Dialog dialog = new Dialog(ctx, AccountResources.style.psdk_Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(AccountResources.layout.psdk_confirm_dialog_pwd, null); //加载自定义的布局文件
        TextView text = (TextView) view.findViewById(AccountResources.id.tv_text);
        TextView btn1 = (TextView) view.findViewById(AccountResources.id.tv_btn1);
        TextView btn2 = (TextView) view.findViewById(AccountResources.id.tv_btn2);
        TextView btn3 = (TextView) view.findViewById(AccountResources.id.tv_btn3);


        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        text.setText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        btn3.setText(btn3Text);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn1Click != null)
                    btn1Click.onClick(v);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn2Click != null)
                    btn2Click.onClick(v);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn3Click != null)
                    btn3Click.onClick(v);
            }
        });
        dialog.setTitle(null);
        // Outside touches are ignored, but setCancelable keeps its default of true, so the back
        // key still closes the dialog without calling any listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        PassportPingback.sendPingback("psprt_pop");
    }

    /**
     * Verification dialog. Passing hideButton2 true hides button 2 and its divider. Passing showButton3 false
     * hides button 3 and its divider, so showButton3 must be true for button 3 to appear. Button 4 is
     * always visible.
     */
    public static void showAccountVerificationDialog(Activity ctx, String msg, String btn1Text, final View.OnClickListener btn1Click,
                                                     String btn2Text,
                                                     final View.OnClickListener btn2Click, boolean hideButton2, String btn3Text, final View.OnClickListener btn3Click, boolean showButton3,
                                                     String btn4Text, final View.OnClickListener btn4Click) {
        // Same construction as show3ButtonDialog, on the verification layout. That layout adds a
        // fourth button and two dividers, which are hidden together with their buttons.
        final Dialog dialog = new Dialog(ctx, AccountResources.style.psdk_Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(AccountResources.layout.psdk_confirm_dialog_verification, null); //加载自定义的布局文件
        TextView text = (TextView) view.findViewById(AccountResources.id.tv_text);
        TextView btn1 = (TextView) view.findViewById(AccountResources.id.tv_btn1);
        TextView btn2 = (TextView) view.findViewById(AccountResources.id.tv_btn2);
        TextView btn3 = (TextView) view.findViewById(AccountResources.id.tv_btn3);
        TextView btn4 = (TextView) view.findViewById(AccountResources.id.tv_btn4);

        View divider3 = view.findViewById(AccountResources.id.v_divider3);
        View divider2 = view.findViewById(AccountResources.id.v_divider2);
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        text.setText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        btn3.setText(btn3Text);
        btn4.setText(btn4Text);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Buttons 1 to 3 each record their own event under "new_account" before the
                // caller's listener runs; button 4 records nothing.
                PassportPingback.sendEvent("bind_account", "new_account");
                if (btn1Click != null)
                    btn1Click.onClick(v);

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PassportPingback.sendEvent("login_account", "new_account");
                if (btn2Click != null)
                    btn2Click.onClick(v);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PassportPingback.sendEvent("register_account", "new_account");
                if (btn3Click != null)
                    btn3Click.onClick(v);
            }
        });
        // Visibility is applied after the listeners are wired, so a hidden button keeps its
        // handler but cannot be tapped. With hideButton2 true and showButton3 false, only buttons
        // 1 and 4 of the four stay visible.
        if (hideButton2) {
            btn2.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
        if (!showButton3) {
            divider3.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
        }

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn4Click != null)
                    btn4Click.onClick(v);
            }
        });


        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        // This dialog reports "new_account" where the other helpers report "psprt_pop".
        PassportPingback.sendPingback("new_account");
    }

    /**
     * Titled two-button warning. Unlike the other helpers, it also calls setCancelable(false), so
     * neither the back key nor an outside touch can close it and the user must pick a button.
     */
    public static void showInsecureDialog(Activity ctx, String title, String msg, String btn1Text, final View.OnClickListener btn1Click,
                                          String btn2Text,
                                          final View.OnClickListener btn2Click) {
        final Dialog dialog = new Dialog(ctx, AccountResources.style.psdk_Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(AccountResources.layout.psdk_confirm_dialog_insecure, null); //加载自定义的布局文件
        TextView tvTitle = (TextView) view.findViewById(AccountResources.id.tv_title);
        TextView text = (TextView) view.findViewById(AccountResources.id.tv_text);
        TextView btn1 = (TextView) view.findViewById(AccountResources.id.tv_btn1);
        TextView btn2 = (TextView) view.findViewById(AccountResources.id.tv_btn2);


        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        // The title is set as given, with no fallback; only the message gets the default text.
        tvTitle.setText(title);
        text.setText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn1Click != null)
                    btn1Click.onClick(v);

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn2Click != null)
                    btn2Click.onClick(v);
            }
        });
        dialog.setTitle(null);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        PassportPingback.sendPingback("psprt_pop");
    }


    /**
     * Two choices plus a cancel, built on the psdk_confirm_dialog_choice layout. btn1 and btn2
     * dismiss, then run their listeners; the cancel button only dismisses.
     */
    public static void showChoiceDialog(Activity ctx, String msg, String btn1Text, final View.OnClickListener btn1Click,
                                        String btn2Text,
                                        final View.OnClickListener btn2Click) {
        final Dialog dialog = new Dialog(ctx, AccountResources.style.psdk_Theme_dialog);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(AccountResources.layout.psdk_confirm_dialog_choice, null); //加载自定义的布局文件
        TextView text = (TextView) view.findViewById(AccountResources.id.tv_text);
        TextView btn1 = (TextView) view.findViewById(AccountResources.id.tv_btn1);
        TextView btn2 = (TextView) view.findViewById(AccountResources.id.tv_btn2);
        TextView btn3 = (TextView) view.findViewById(AccountResources.id.tv_btn3);
        TextView btn4 = (TextView) view.findViewById(AccountResources.id.tv_btn4);
        View divider3 = view.findViewById(AccountResources.id.v_divider3);
        // 隐藏第三个按钮及其分割线，第四个按钮作为取消按钮
        btn3.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);

        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        text.setText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        // The cancel label comes from resources, so callers cannot change it.
        btn4.setText(ctx.getString(AccountResources.string.psdk_btn_cancel));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn1Click != null)
                    btn1Click.onClick(v);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (btn2Click != null)
                    btn2Click.onClick(v);
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(null);
        // As in show3ButtonDialog, the back key can still close this dialog, and no callback runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        PassportPingback.sendPingback("psprt_pop");
    }


    /**
     * One-button exit notice whose button uses the exit label and only dismisses. Any follow-up
     * work belongs in the dismiss listener, which also fires when the back key cancels the dialog.
     */
    public static void showExitDialog(Activity ctx, String msg, DialogInterface.OnDismissListener listener) {
        if (PBUtils.isNullOrEmpty(msg)) {
            msg = ctx.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx).setMessage(msg).setPositiveButton(AccountResources.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        applyDialogColors(builder);
        CustomDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        PassportPingback.sendPingback("psprt_pop");

    }


    /**
     * Same pattern as showExitDialog, with a caller-supplied title and an OK button; the fallback
     * text applies to the message only.
     */
    public static void showTitledDialog(Activity activity, String title, String message,
                                        DialogInterface.OnDismissListener listener) {
        if (PBUtils.isNullOrEmpty(message)) {
            message = activity.getString(AccountResources.string.psdk_member_sign_in_failed);
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(AccountResources.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        applyDialogColors(builder);
        CustomDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(listener);
        PassportPingback.sendPingback("psprt_pop");
    }

    /**
     * Returns the shown dialog so the caller can close it. The first button always exists and only
     * dismisses. The second is added only when isNeedTitle is true, and it then dismisses before
     * calling btn2Click with a null view.
     */
    public static Dialog createOptionalDialog(Activity ctx, String msg,
                                              String title, String btn1Text,
                                              String btn2Text, final View.OnClickListener btn2Click, boolean isNeedTitle) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setTitle(msg).setMessage(title).setNegativeButton(btn1Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (isNeedTitle) {
            builder.setPositiveButton(btn2Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (btn2Click != null) {
                        btn2Click.onClick(null);
                    }
                }
            }).setPositiveBold(true);
        }
        applyDialogColors(builder);

        CustomDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        // Unlike most helpers, no pingback is sent here.
        return dialog;
    }

    /**
     * @param ctx       上下文
     * @param title     标题
     * @param msg       错误消息
     * @param btn1Text  按钮1的文本
     * @param btn1Click 按钮1的点击事件
     * @param btn2Text  按钮2的文本
     * @param btn2Click 按钮2的点击事件
     */
    public static Dialog createTwoButtonDialog(Activity ctx, String title, String msg,
                                               String btn1Text,
                                               final View.OnClickListener btn1Click, String btn2Text, final View.OnClickListener btn2Click) {
        // createDialogBuilder yields a builder that is not yet shown. This method adds the
        // colours, shows the dialog and blocks outside-touch dismissal, then returns the live
        // dialog so the caller can dismiss it later.
        CustomDialog.Builder builder = ConfirmDialog.createDialogBuilder(ctx, title, msg, btn1Text, btn1Click, btn2Text, btn2Click);
        applyDialogColors(builder);
        CustomDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * @param ctx       上下文
     * @param title     标题
     * @param msg       错误消息
     * @param btn1Text  按钮1的文本
     * @param btn1Click 按钮1的点击事件
     * @param btn2Text  按钮2的文本
     * @param btn2Click 按钮2的点击事件
     */
    public static CustomDialog.Builder createDialogBuilder(Activity ctx, String title,
                                                           String msg,
                                                           String btn1Text,
                                                           final View.OnClickListener btn1Click, String btn2Text, final View.OnClickListener btn2Click) {
        // Returns the builder unshown and uncoloured, so a caller using it directly must apply the
        // colours and call show() itself.
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setTitle(title).setMessage(msg).setNegativeButton(btn1Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (btn1Click != null) {
                    // Listeners receive a null View because the click comes through
                    // DialogInterface, not a View; a listener passed here must not dereference its
                    // argument.
                    btn1Click.onClick(null);
                }
            }
        });
        // setPositiveBold(true) marks btn2 as the main action.
        builder.setPositiveButton(btn2Text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (btn2Click != null) {
                    btn2Click.onClick(null);
                }
            }
        }).setPositiveBold(true);
        return builder;
    }

    /**
     * 创建开启指纹引导dialog
     *
     * @param btn1Click 取消按钮 1
     * @param btn2Click 确定按钮 2
     */
    public static Dialog createFingerprintGuideDialog(final AnimatableBaseActivity ctx,
                                                      final View.OnClickListener btn1Click,
                                                      final View.OnClickListener btn2Click) {
        // Returns null without showing anything when ctx is null or finishing, so callers must
        // null-check the result.
        if (ctx == null || ctx.isFinishing()) {
            return null;
        }
        // The guide content is a custom layout with no message text, so no sign-in-failed fallback
        // applies here.
        View contentView = LayoutInflater.from(ctx).inflate(AccountResources.layout.psdk_dialog_finger_register_guide, null);
        String negativeButton = ctx.getString(AccountResources.string.psdk_btn_cancel);
        String positiveButton = ctx.getString(AccountResources.string.psdk_btn_open);

        CustomDialog.Builder builder = new CustomDialog.Builder(ctx).setCustomView(contentView).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (btn1Click != null) {
                    btn1Click.onClick(null);
                }
            }
        }).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (btn2Click != null) {
                    btn2Click.onClick(null);
                }
            }
        }).setPositiveBold(true);
        applyDialogColors(builder);
        CustomDialog dialog = builder.show();
        // Returning true for KEYCODE_BACK, on both key down and key up, stops the back key from
        // cancelling. With outside touches also blocked, only the two buttons close the dialog;
        // other keys return false and keep their default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        PassportPingback.sendPingback("psprt_pop");
        return dialog;
    }

    /**
     * 显示注册协议弹框
     */
    public static void showRegisterDialog(final BaseAccountActivity baseAccountActivity) {
        // Shows the register protocol prompt; when its confirm listener fires,
        // RegisterLoginHelper.confirmRegister is called with this same activity.
        Logger.log("ConfirmDialog---->", "show register dialog");
        showRegisterProtocol(baseAccountActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterLoginHelper.getInstance().confirmRegister(baseAccountActivity);
            }
        });
    }

    // Used by psdk.v.OWV.onDeviceLoginCancel: a one-button notice with the default failure text.
    public static void showNoticeDialog(Activity activity) {
        // The null listener means the OK button only dismisses, because createDialogBuilder skips
        // null callbacks.
        showMessageDialog(activity, null, activity.getString(AccountResources.string.psdk_btn_OK), null);
    }

    // for LoginByMobileUI.onPhoneNumberError: the one-key login refused the number.
    public static void showPhoneNumberError(Activity activity) {
        showErrorDialog(activity, activity.getString(com.iqiyi.cola.R.string.psdk_phone_number_error), null);
    }

    // for BasePhoneSmsUI: the number has no account yet; cancel runs cancelClick, the other button
    // sends the code again (retryClick).
    public static Dialog showRetryDialog(BaseAccountActivity activity, View.OnClickListener cancelClick,
                                         View.OnClickListener retryClick) {
        // The empty title is passed as given. cancelClick sits on the negative button and
        // retryClick on the bold positive one, and the shown dialog is returned for the caller to
        // keep.
        return createTwoButtonDialog(activity, "",
                activity.getString(com.iqiyi.cola.R.string.psdk_phone_not_registered_retry),
                activity.getString(AccountResources.string.psdk_btn_cancel), cancelClick,
                activity.getString(com.iqiyi.cola.R.string.psdk_phone_send_code_again), retryClick);
    }
}
