/*
 * A static facade over PingbackBase that gives many call names to a few shapes: a plain event of
 * rseat and rpage, a type-20 click or a type-22 show to the pop URL, and a type-only pingback. It
 * also builds "psprt" event names, picks quick-login click events by the LoginManager style, sends
 * one event per server error code, and keeps a static mobileLoginAction value.
 */
package com.iqiyi.passportsdk.util;

import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passportsdk.login.LoginManager;

public class PassportPingback extends PingbackBase {

    public static void sendPopPingback(String type) {
        // Sends the type to the pop URL with no rseat or block and an empty source.
        sendPingback("http://msg.example/pop?", type, null, null, "", false);
    }

    /**
     * 把非空的names以_连接在psprt后面，作为事件名发送
     */
    public static void sendPsprtEvent(String event, String... names) {
        //预估长度
        StringBuilder sb = new StringBuilder(100);
        // For example, names ("a", null, "b") build "psprt_a_b_". The last character is then
        // dropped, giving "psprt_a_b". With no non-null names the result is just "psprt".
        sb.append("psprt");
        sb.append("_");
        for (String name : names) {
            if (name != null) {
                sb.append(name);
                sb.append("_");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        // The built name goes in the first sendEvent argument and the caller's event in the
        // second.
        sendEvent(sb.toString(), event);
    }

    public  static void sendActPingback(String bstp, String actId) {
        // Same as the sourced variant with an empty source.
        sendActPingbackWithSource(bstp, actId, "");
    }

    public  static void sendActPingbackWithSource(String bstp, String actId, String source) {
        // actId is sent as the type and bstp in the block position, to the act URL.
        sendPingback("http://msg.example/v5/alt/act?", actId, null, bstp, source, false);
    }

    // 快捷登录一键登录点击pingback
    public static void sendQuickLoginClick(int buttonNum) {
        // Style 1 uses suffix 2, style 2 uses 3, style 3 uses 4, and any other style uses 1.
        // buttonNum 0 to 5 picks btn, back, sms, wecht, qq or psw, and any other number sends
        // nothing.
        if (LoginManager.getInstance().getQuickLoginStyle() == 1) {
            switch (buttonNum) {
                case 0:
                    PassportPingback.sendEvent("qkln_btn2", "quick_login2");
                    break;
                case 1:
                    PassportPingback.sendEvent("qkln_back2", "quick_login2");
                    break;
                case 2:
                    PassportPingback.sendEvent("qkln_sms2", "quick_login2");
                    break;
                case 3:
                    PassportPingback.sendEvent("qkln_wecht2", "quick_login2");
                    break;
                case 4:
                    PassportPingback.sendEvent("qkln_qq2", "quick_login2");
                    break;
                case 5:
                    PassportPingback.sendEvent("qkln_psw2", "quick_login2");
                    break;
            }
        } else if (LoginManager.getInstance().getQuickLoginStyle() == 2) {
            switch (buttonNum) {
                case 0:
                    PassportPingback.sendEvent("qkln_btn3", "quick_login3");
                    break;
                case 1:
                    PassportPingback.sendEvent("qkln_back3", "quick_login3");
                    break;
                case 2:
                    PassportPingback.sendEvent("qkln_sms3", "quick_login3");
                    break;
                case 3:
                    PassportPingback.sendEvent("qkln_wecht3", "quick_login3");
                    break;
                case 4:
                    PassportPingback.sendEvent("qkln_qq3", "quick_login3");
                    break;
                case 5:
                    PassportPingback.sendEvent("qkln_psw3", "quick_login3");
                    break;
            }
        } else if (LoginManager.getInstance().getQuickLoginStyle() == 3) {
            switch (buttonNum) {
                case 0:
                    PassportPingback.sendEvent("qkln_btn4", "quick_login4");
                    break;
                case 1:
                    PassportPingback.sendEvent("qkln_back4", "quick_login4");
                    break;
                case 2:
                    PassportPingback.sendEvent("qkln_sms4", "quick_login4");
                    break;
                case 3:
                    PassportPingback.sendEvent("qkln_wecht4", "quick_login4");
                    break;
                case 4:
                    PassportPingback.sendEvent("qkln_qq4", "quick_login4");
                    break;
                case 5:
                    PassportPingback.sendEvent("qkln_psw4", "quick_login4");
                    break;
            }
        } else {
            switch (buttonNum) {
                case 0:
                    PassportPingback.sendEvent("qkln_btn1", "quick_login1");
                    break;
                case 1:
                    PassportPingback.sendEvent("qkln_back1", "quick_login1");
                    break;
                case 2:
                    PassportPingback.sendEvent("qkln_sms1", "quick_login1");
                    break;
                case 3:
                    PassportPingback.sendEvent("qkln_wecht1", "quick_login1");
                    break;
                case 4:
                    PassportPingback.sendEvent("qkln_qq1", "quick_login1");
                    break;
                case 5:
                    PassportPingback.sendEvent("qkln_psw1", "quick_login1");
                    break;
            }
        }
    }

    public static void sendStatistic(String t, String text) {
        // Sends t and text with five empty fields and the fixed value "9".
        StatPingback.send("", "", "", "", "", t, text, "9");
    }

    // ---- the click and show names the account UI calls; all go out through PingbackBase ----

    private static final String SHOW_URL = "http://msg.example/pop?";

    /** A click on rseat on the page (or block) rpage. */
    public static void sendClickPingback(String rseat, String rpage) {
        // Plain event with rseat first and rpage second; the next five methods do exactly the
        // same.
        sendEvent(rseat, rpage);
    }

    /** A click with the block and the entry (source) it came from. */
    public static void sendClickPingback(String rseat, String rpage, String block, String source) {
        // Type 20 click to the pop URL. A null block falls back to rpage in the block position.
        sendPingback(SHOW_URL, "20", rseat, block == null ? rpage : block, source, false);
    }

    public static void sendClick(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    public static void sendClickEvent(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    public static void clickPingback(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    public static void sendPingbackEvent(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    public static void sendEventPingback(String rseat, String rpage) {
        sendEvent(rseat, rpage);
    }

    /** A page (or dialog) shown: type 22 with the page as block. */
    public static void sendShow(String rpage) {
        // Type 22 with no rseat, the page in the block position and an empty source. The three
        // show aliases below all route here.
        sendPingback(SHOW_URL, "22", null, rpage, "", false);
    }

    public static void sendShowPingback(String rpage) {
        sendShow(rpage);
    }

    public static void sendPageShow(String rpage) {
        sendShow(rpage);
    }

    /** A pingback of the given type only. */
    public static void sendSimplePingback(String type) {
        // Type-only overload from PingbackBase. The next four methods are the same call.
        sendPingback(type);
    }

    /** A successful login, typed by where it came from (for example "mba3rdlgnok_hw"). */
    public static void sendLoginOkPingback(String type) {
        sendPingback(type);
    }

    public static void sendLoginPingback(String type) {
        sendPingback(type);
    }

    /** A click on rseat in block on page rpage. */
    public static void sendStatisticWithSource(String rseat, String block, String rpage) {
        // Type 20 click with rpage sent in the source position, not the block position.
        sendPingback(SHOW_URL, "20", rseat, block, rpage, false);
    }

    public static void sendPagePingback(String rpage) {
        sendShow(rpage);
    }

    public static void sendResultPingback(String type) {
        sendPingback(type);
    }

    public static void sendSimpleEvent(String type) {
        sendPingback(type);
    }

    // for LoginByMobileUI: how the one-key login page was left (0 submit, 1 back key).
    private static int mobileLoginAction;

    public static void setMobileLoginAction(int action) {
        // A plain static field with no synchronization, shared by every caller in the process.
        mobileLoginAction = action;
    }

    public static int getMobileLoginAction() {
        return mobileLoginAction;
    }

    // for BasePhoneSmsUI, BindPhoneNumberUI, PhoneSettingPwdUI
    /** One click pingback "psprt_<code>" on page rpage for each error code the server answered. */
    public static void sendErrorCodes(String rpage, String[] codes) {
        // A null array sends nothing, and null or empty codes are skipped; for example, {"A",
        // null, ""} sends only "psprt_A" on rpage.
        if (codes == null) {
            return;
        }
        for (String code : codes) {
            if (code != null && code.length() > 0) {
                sendEvent("psprt_" + code, rpage);
            }
        }
    }
}
