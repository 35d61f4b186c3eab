/*
 * Gives the account screens' code fixed names for their view ids, layouts, strings, drawables, one
 * animation, one color and one dialog style, grouped into nested holders by resource type. Some
 * types have more than one holder: Drawable and drawable, Id and id, Layout and layout, and
 * StringRes, Strings and string. A name that appears in more than one holder is set from the same
 * R field in each, so code may read it from either. The fields are static final ints, so none
 * changes after the class is initialised.
 */
package org.velreren.android.video.ui.account;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class AccountResources {
    /**
     * No instances; all access goes through the static nested holders.
     */
    private AccountResources() {
    }

    /**
     * Holds a single field, which drawable also declares.
     */
    public static final class Drawable {
        /**
         * Same R value as drawable.psdk_icon_inspect_level3, so an image set from either holder is
         * the same drawable.
         */
        public static final int psdk_icon_inspect_level3 = R.drawable.psdk_icon_inspect_level3;
    }

    /**
     * Sixteen view ids. Ten also appear in id with equal values. The other six are container,
     * iv_inspecting_inner, phone_my_account_edit_phone_layout, psdk_inspect_verify_layout,
     * psdk_rl_forbidden and rl_btl, and code can reach those six only through this holder.
     */
    public static final class Id {
        /**
         * Only in this holder; id has no field by this name.
         */
        public static final int container = R.id.container;
        /**
         * Equals id.et_phone. It is a separate R.id name from id.psdk_et_phone_num, so a lookup by
         * one does not find the view that carries the other.
         */
        public static final int et_phone = R.id.et_phone;
        /**
         * Equals id.iv_close.
         */
        public static final int iv_close = R.id.iv_close;
        /**
         * The inner view is only here, while id holds only iv_inspecting_outer, so code touching
         * both views reads from two holders.
         */
        public static final int iv_inspecting_inner = R.id.iv_inspecting_inner;
        /**
         * Equals id.loading_view.
         */
        public static final int loading_view = R.id.loading_view;
        public static final int phone_my_account_edit_phone_layout = R.id.phone_my_account_edit_phone_layout;
        /**
         * Equals id.phone_my_account_region_choice.
         */
        public static final int phone_my_account_region_choice = R.id.phone_my_account_region_choice;
        public static final int psdk_inspect_verify_layout = R.id.psdk_inspect_verify_layout;
        /**
         * Equals id.psdk_on_key_verify.
         */
        public static final int psdk_on_key_verify = R.id.psdk_on_key_verify;
        public static final int psdk_rl_forbidden = R.id.psdk_rl_forbidden;
        /**
         * Equals id.psdk_tv_change_accout; the name is kept exactly as R declares it.
         */
        public static final int psdk_tv_change_accout = R.id.psdk_tv_change_accout;
        /**
         * Equals id.psdk_tv_protocol.
         */
        public static final int psdk_tv_protocol = R.id.psdk_tv_protocol;
        /**
         * Equals id.psdk_tv_secure_phonenum.
         */
        public static final int psdk_tv_secure_phonenum = R.id.psdk_tv_secure_phonenum;
        public static final int rl_btl = R.id.rl_btl;
        /**
         * Equals id.tv_submit; tv_submit2 below likewise equals id.tv_submit2.
         */
        public static final int tv_submit = R.id.tv_submit;
        public static final int tv_submit2 = R.id.tv_submit2;
    }

    /**
     * The layout holder layout does not declare psdk_fragments, so this field is the only way to
     * reach that layout here.
     */
    public static final class Layout {
        /**
         * A layout id of the kind LayoutInflater.inflate and setContentView take.
         */
        public static final int psdk_fragments = R.layout.psdk_fragments;
    }

    /**
     * Both fields here are also declared in string, and psdk_tips_network_fail_and_try is also in
     * Strings, all from the same R field.
     */
    public static final class StringRes {
        /**
         * Equals string.psdk_loading_wait. It is a string id, not text: resolve it with getString
         * or pass it to setText(int).
         */
        public static final int psdk_loading_wait = R.string.psdk_loading_wait;
        /**
         * The same R.string value is held here, in Strings and in string.
         */
        public static final int psdk_tips_network_fail_and_try = R.string.psdk_tips_network_fail_and_try;
    }

    /**
     * Both fields repeat entries of string with equal values.
     */
    public static final class Strings {
        /**
         * Equals string.psdk_mobile_verify_failed_and_enter_change_phone.
         */
        public static final int psdk_mobile_verify_failed_and_enter_change_phone = R.string.psdk_mobile_verify_failed_and_enter_change_phone;
        /**
         * Third holder of this same string id, alongside StringRes and string.
         */
        public static final int psdk_tips_network_fail_and_try = R.string.psdk_tips_network_fail_and_try;
    }

    /**
     * An animation resource id, the kind AnimationUtils.loadAnimation takes.
     */
    public static final class anim {
        /**
         * It is only an id; the animation is created and started separately on the view.
         */
        public static final int psdk_phone_account_vcode_refresh_anim = R.anim.psdk_phone_account_vcode_refresh_anim;
    }

    /**
     * Holds a color resource id, not an ARGB value. It must be resolved through Resources or
     * ContextCompat.getColor before it goes where a color int is expected, such as
     * setTextColor(int).
     */
    public static final class color {
        public static final int psdk_default_grean = R.color.psdk_default_grean;
    }

    /**
     * Twenty-two drawable ids. Only psdk_icon_inspect_level3 also appears in Drawable.
     */
    public static final class drawable {
        /**
         * Shares its biometric_prompt_dialog suffix with layout.layout_biometric_prompt_dialog,
         * but these are two different resource types and are not interchangeable.
         */
        public static final int bg_biometric_prompt_dialog = R.drawable.bg_biometric_prompt_dialog;
        /**
         * level1, level2 and level3 are three separate ids. Pick each one by field name rather
         * than by adding to another id, because nothing here ties their values together.
         */
        public static final int psdk_icon_inspect_level1 = R.drawable.psdk_icon_inspect_level1;
        public static final int psdk_icon_inspect_level2 = R.drawable.psdk_icon_inspect_level2;
        /**
         * Equals Drawable.psdk_icon_inspect_level3.
         */
        public static final int psdk_icon_inspect_level3 = R.drawable.psdk_icon_inspect_level3;
        /**
         * The four psdk_icon_resns_* drawables share their suffixes with the four
         * string.psdk_resns_* entries; each pair is still two unrelated ids.
         */
        public static final int psdk_icon_resns_bd = R.drawable.psdk_icon_resns_bd;
        public static final int psdk_icon_resns_qq = R.drawable.psdk_icon_resns_qq;
        public static final int psdk_icon_resns_wb = R.drawable.psdk_icon_resns_wb;
        public static final int psdk_icon_resns_wx = R.drawable.psdk_icon_resns_wx;
        /**
         * Starts a run of psdk_lite_* drawables that are declared in alphabetical order, not
         * grouped by screen.
         */
        public static final int psdk_lite_login_iqiyi = R.drawable.psdk_lite_login_iqiyi;
        public static final int psdk_lite_share_login_baidu = R.drawable.psdk_lite_share_login_baidu;
        public static final int psdk_lite_share_login_email = R.drawable.psdk_lite_share_login_email;
        public static final int psdk_lite_share_login_qq = R.drawable.psdk_lite_share_login_qq;
        public static final int psdk_lite_share_login_qr = R.drawable.psdk_lite_share_login_qr;
        public static final int psdk_lite_share_login_sina = R.drawable.psdk_lite_share_login_sina;
        public static final int psdk_lite_share_login_wx = R.drawable.psdk_lite_share_login_wx;
        /**
         * A drawable id, so it is set with setBackgroundResource or setImageResource rather than
         * as a Drawable object.
         */
        public static final int psdk_logout_progress_bg = R.drawable.psdk_logout_progress_bg;
        public static final int psdk_my_main_login_img = R.drawable.psdk_my_main_login_img;
        public static final int psdk_other_way_corner = R.drawable.psdk_other_way_corner;
        public static final int psdk_qrlogin_bg = R.drawable.psdk_qrlogin_bg;
        public static final int psdk_recom_login = R.drawable.psdk_recom_login;
        /**
         * The _normal variant below is its own id. Switching a view between the two means calling
         * the setter again with the other field.
         */
        public static final int psdk_shape_pwd_strength = R.drawable.psdk_shape_pwd_strength;
        public static final int psdk_shape_pwd_strength_normal = R.drawable.psdk_shape_pwd_strength_normal;
    }

    /**
     * Each field has the same name as its R.id entry, so a view's getId() can be compared with
     * these fields directly. Ten names here are also in Id with equal values.
     */
    public static final class id {
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int cb_show_passwd = R.id.cb_show_passwd;
        public static final int et_passwd = R.id.et_passwd;
        public static final int et_passwd2 = R.id.et_passwd2;
        /**
         * Equals Id.et_phone.
         */
        public static final int et_phone = R.id.et_phone;
        public static final int img_delete_b = R.id.img_delete_b;
        public static final int img_delete_t = R.id.img_delete_t;
        /**
         * img_, rl_ and tv_ fields are declared alphabetically, so their source order is four,
         * one, three, two and not counting order.
         */
        public static final int img_four = R.id.img_four;
        public static final int img_one = R.id.img_one;
        public static final int img_three = R.id.img_three;
        public static final int img_two = R.id.img_two;
        /**
         * Equals Id.iv_close.
         */
        public static final int iv_close = R.id.iv_close;
        public static final int iv_icon_logo = R.id.iv_icon_logo;
        public static final int iv_inspect = R.id.iv_inspect;
        /**
         * The matching inner view id is declared only in Id.
         */
        public static final int iv_inspecting_outer = R.id.iv_inspecting_outer;
        public static final int iv_qrlogin = R.id.iv_qrlogin;
        public static final int iv_qrlogin_refresh = R.id.iv_qrlogin_refresh;
        public static final int line_help = R.id.line_help;
        public static final int line_phone = R.id.line_phone;
        public static final int line_qrverify_what = R.id.line_qrverify_what;
        public static final int line_qrverify_where = R.id.line_qrverify_where;
        public static final int ll_finger_content = R.id.ll_finger_content;
        /**
         * Equals Id.loading_view.
         */
        public static final int loading_view = R.id.loading_view;
        public static final int mainContainer = R.id.mainContainer;
        public static final int other_lite_way_view = R.id.other_lite_way_view;
        public static final int other_way_view = R.id.other_way_view;
        public static final int phoneMyAccountDividerImage = R.id.phoneMyAccountDividerImage;
        public static final int phoneMyAccountEmail = R.id.phoneMyAccountEmail;
        public static final int phoneTitle = R.id.phoneTitle;
        public static final int phoneTitleLayout = R.id.phoneTitleLayout;
        public static final int phoneTopMyAccountBack = R.id.phoneTopMyAccountBack;
        public static final int phone_avatar_icon = R.id.phone_avatar_icon;
        /**
         * Equals Id.phone_my_account_region_choice.
         */
        public static final int phone_my_account_region_choice = R.id.phone_my_account_region_choice;
        public static final int pl_qr_scan_success = R.id.pl_qr_scan_success;
        public static final int pr_on_loading = R.id.pr_on_loading;
        public static final int pr_qr = R.id.pr_qr;
        public static final int psdk_change_left_tv = R.id.psdk_change_left_tv;
        public static final int psdk_change_middle_line = R.id.psdk_change_middle_line;
        public static final int psdk_change_middle_tv = R.id.psdk_change_middle_tv;
        public static final int psdk_change_right_line = R.id.psdk_change_right_line;
        public static final int psdk_change_right_tv = R.id.psdk_change_right_tv;
        /**
         * A different R.id name from et_phone. Code that handles both inputs has to look each one
         * up by its own field.
         */
        public static final int psdk_et_phone_num = R.id.psdk_et_phone_num;
        public static final int psdk_forbid_btn = R.id.psdk_forbid_btn;
        public static final int psdk_forbidden_layout = R.id.psdk_forbidden_layout;
        public static final int psdk_lite_avatar_iv = R.id.psdk_lite_avatar_iv;
        public static final int psdk_mobile_verify_layout = R.id.psdk_mobile_verify_layout;
        public static final int psdk_normal_verify_layout = R.id.psdk_normal_verify_layout;
        /**
         * Equals Id.psdk_on_key_verify.
         */
        public static final int psdk_on_key_verify = R.id.psdk_on_key_verify;
        public static final int psdk_tips = R.id.psdk_tips;
        public static final int psdk_tips_tv = R.id.psdk_tips_tv;
        /**
         * Equals Id.psdk_tv_change_accout.
         */
        public static final int psdk_tv_change_accout = R.id.psdk_tv_change_accout;
        /**
         * Equals Id.psdk_tv_protocol.
         */
        public static final int psdk_tv_protocol = R.id.psdk_tv_protocol;
        /**
         * Equals Id.psdk_tv_secure_phonenum.
         */
        public static final int psdk_tv_secure_phonenum = R.id.psdk_tv_secure_phonenum;
        public static final int registerStrengthLayout = R.id.registerStrengthLayout;
        /**
         * rl_four, rl_one, rl_three and rl_two follow the same alphabetical order as the img_
         * fields above.
         */
        public static final int rl_four = R.id.rl_four;
        public static final int rl_inspect = R.id.rl_inspect;
        public static final int rl_inspecting = R.id.rl_inspecting;
        public static final int rl_modifypwd_emailaddress = R.id.rl_modifypwd_emailaddress;
        public static final int rl_no_network = R.id.rl_no_network;
        public static final int rl_one = R.id.rl_one;
        public static final int rl_submit = R.id.rl_submit;
        public static final int rl_three = R.id.rl_three;
        public static final int rl_two = R.id.rl_two;
        public static final int root_view = R.id.root_view;
        public static final int state_tv = R.id.state_tv;
        public static final int thirdpartyWebView = R.id.thirdpartyWebView;
        public static final int tv_back_to_scan = R.id.tv_back_to_scan;
        /**
         * tv_btn1 to tv_btn4 sort in numeric order because their suffixes are single digits.
         */
        public static final int tv_btn1 = R.id.tv_btn1;
        public static final int tv_btn2 = R.id.tv_btn2;
        public static final int tv_btn3 = R.id.tv_btn3;
        public static final int tv_btn4 = R.id.tv_btn4;
        public static final int tv_chg_login = R.id.tv_chg_login;
        public static final int tv_emailsent_name = R.id.tv_emailsent_name;
        public static final int tv_emailsent_resend = R.id.tv_emailsent_resend;
        public static final int tv_feedback = R.id.tv_feedback;
        /**
         * tv_four, tv_one, tv_three and tv_two are interleaved with other tv_ fields by
         * alphabetical order.
         */
        public static final int tv_four = R.id.tv_four;
        public static final int tv_help = R.id.tv_help;
        public static final int tv_inspect = R.id.tv_inspect;
        public static final int tv_inspect_btn1 = R.id.tv_inspect_btn1;
        public static final int tv_modifypwd_bindemail = R.id.tv_modifypwd_bindemail;
        public static final int tv_modifypwd_phone = R.id.tv_modifypwd_phone;
        public static final int tv_modifypwd_text = R.id.tv_modifypwd_text;
        public static final int tv_newdevice_msg = R.id.tv_newdevice_msg;
        public static final int tv_one = R.id.tv_one;
        public static final int tv_problems = R.id.tv_problems;
        public static final int tv_prompt2 = R.id.tv_prompt2;
        public static final int tv_prompt3 = R.id.tv_prompt3;
        public static final int tv_pwd_hint = R.id.tv_pwd_hint;
        public static final int tv_pwd_level_low_tip = R.id.tv_pwd_level_low_tip;
        public static final int tv_qrlogin_tip = R.id.tv_qrlogin_tip;
        public static final int tv_qrverify_help = R.id.tv_qrverify_help;
        public static final int tv_qrverify_smslogin = R.id.tv_qrverify_smslogin;
        public static final int tv_qrverify_text = R.id.tv_qrverify_text;
        public static final int tv_qrverify_what = R.id.tv_qrverify_what;
        public static final int tv_qrverify_where = R.id.tv_qrverify_where;
        public static final int tv_relogin_name = R.id.tv_relogin_name;
        public static final int tv_sendemail = R.id.tv_sendemail;
        public static final int tv_setPwd_text = R.id.tv_setPwd_text;
        public static final int tv_skip = R.id.tv_skip;
        public static final int tv_strength_tips = R.id.tv_strength_tips;
        /**
         * Equals Id.tv_submit.
         */
        public static final int tv_submit = R.id.tv_submit;
        /**
         * Equals Id.tv_submit2.
         */
        public static final int tv_submit2 = R.id.tv_submit2;
        public static final int tv_text = R.id.tv_text;
        public static final int tv_three = R.id.tv_three;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_two = R.id.tv_two;
        /**
         * v_divider2 and v_divider3 are the only v_divider fields declared here.
         */
        public static final int v_divider2 = R.id.v_divider2;
        public static final int v_divider3 = R.id.v_divider3;
        /**
         * view1 to view3 are three separate ids; none of them is derived from another.
         */
        public static final int view1 = R.id.view1;
        public static final int view2 = R.id.view2;
        public static final int view3 = R.id.view3;
    }

    /**
     * Thirty-one layout ids. None repeats Layout, whose psdk_fragments is not declared here.
     */
    public static final class layout {
        /**
         * Pairs by name with drawable.bg_biometric_prompt_dialog; this one is the layout id to
         * inflate.
         */
        public static final int layout_biometric_prompt_dialog = R.layout.layout_biometric_prompt_dialog;
        public static final int psdk_bind_phone_new = R.layout.psdk_bind_phone_new;
        public static final int psdk_confirm_dialog_choice = R.layout.psdk_confirm_dialog_choice;
        public static final int psdk_confirm_dialog_insecure = R.layout.psdk_confirm_dialog_insecure;
        public static final int psdk_confirm_dialog_pwd = R.layout.psdk_confirm_dialog_pwd;
        public static final int psdk_confirm_dialog_verification = R.layout.psdk_confirm_dialog_verification;
        public static final int psdk_dialog_finger_register_guide = R.layout.psdk_dialog_finger_register_guide;
        public static final int psdk_feedback_dialog = R.layout.psdk_feedback_dialog;
        public static final int psdk_lite_login_sms = R.layout.psdk_lite_login_sms;
        public static final int psdk_lite_login_sns = R.layout.psdk_lite_login_sns;
        /**
         * psdk_load_data_exception and the _hint layout below are two ids, so each must be
         * inflated on its own.
         */
        public static final int psdk_load_data_exception = R.layout.psdk_load_data_exception;
        public static final int psdk_load_data_exception_hint = R.layout.psdk_load_data_exception_hint;
        /**
         * psdk_login_mobile and psdk_login_phone are different R.layout names and inflate
         * different layouts.
         */
        public static final int psdk_login_mobile = R.layout.psdk_login_mobile;
        public static final int psdk_login_phone = R.layout.psdk_login_phone;
        /**
         * psdk_login_qr here and psdk_verify_qr at the end of this holder are separate layouts.
         */
        public static final int psdk_login_qr = R.layout.psdk_login_qr;
        public static final int psdk_login_resms = R.layout.psdk_login_resms;
        public static final int psdk_login_resns = R.layout.psdk_login_resns;
        public static final int psdk_login_sms = R.layout.psdk_login_sms;
        public static final int psdk_main_phone_user_root = R.layout.psdk_main_phone_user_root;
        public static final int psdk_modify_pwd_verify_phone_layout = R.layout.psdk_modify_pwd_verify_phone_layout;
        public static final int psdk_modifypwd_apply = R.layout.psdk_modifypwd_apply;
        public static final int psdk_modifypwd_email = R.layout.psdk_modifypwd_email;
        public static final int psdk_modifypwd_entrance = R.layout.psdk_modifypwd_entrance;
        public static final int psdk_modifypwd_sent = R.layout.psdk_modifypwd_sent;
        /**
         * A layout id that an adapter or container can inflate once for each entry it shows.
         */
        public static final int psdk_other_login_way_item = R.layout.psdk_other_login_way_item;
        public static final int psdk_safety_inspection = R.layout.psdk_safety_inspection;
        public static final int psdk_set_passwd = R.layout.psdk_set_passwd;
        public static final int psdk_sns_webview = R.layout.psdk_sns_webview;
        public static final int psdk_verify_device = R.layout.psdk_verify_device;
        public static final int psdk_verify_email_code = R.layout.psdk_verify_email_code;
        public static final int psdk_verify_qr = R.layout.psdk_verify_qr;
    }

    /**
     * String ids to resolve with getString or to pass to setText(int). Three of them also appear
     * in StringRes or Strings: psdk_loading_wait, psdk_mobile_verify_failed_and_enter_change_phone
     * and psdk_tips_network_fail_and_try.
     */
    public static final class string {
        public static final int psdk_account_verify_phone = R.string.psdk_account_verify_phone;
        public static final int psdk_account_verify_qr_login_text = R.string.psdk_account_verify_qr_login_text;
        public static final int psdk_auth_finger_failed = R.string.psdk_auth_finger_failed;
        public static final int psdk_bind_phone_number_get_verify_code = R.string.psdk_bind_phone_number_get_verify_code;
        public static final int psdk_bind_phone_number_primarydevice = R.string.psdk_bind_phone_number_primarydevice;
        public static final int psdk_bind_phone_number_reason_bindphone = R.string.psdk_bind_phone_number_reason_bindphone;
        public static final int psdk_btn_OK = R.string.psdk_btn_OK;
        /**
         * psdk_btn_cancel and psdk_cancel below are different R.string names, so changing the text
         * of one leaves the other as it is.
         */
        public static final int psdk_btn_cancel = R.string.psdk_btn_cancel;
        public static final int psdk_btn_open = R.string.psdk_btn_open;
        public static final int psdk_cancel = R.string.psdk_cancel;
        public static final int psdk_device__protect_text = R.string.psdk_device__protect_text;
        public static final int psdk_editinfo_set_intro = R.string.psdk_editinfo_set_intro;
        public static final int psdk_editinfo_set_nickname = R.string.psdk_editinfo_set_nickname;
        public static final int psdk_finger_auth_failed_once_again = R.string.psdk_finger_auth_failed_once_again;
        public static final int psdk_finger_auth_success = R.string.psdk_finger_auth_success;
        public static final int psdk_frequent_operation_tip = R.string.psdk_frequent_operation_tip;
        public static final int psdk_frequent_operation_try_later = R.string.psdk_frequent_operation_try_later;
        public static final int psdk_iknown = R.string.psdk_iknown;
        public static final int psdk_inspect_bind_phone = R.string.psdk_inspect_bind_phone;
        /**
         * The _level1 and _level2 entries of each psdk_inspect_* group are separate ids from the
         * group's base entry.
         */
        public static final int psdk_inspect_bind_phone_level1 = R.string.psdk_inspect_bind_phone_level1;
        public static final int psdk_inspect_bind_phone_level2 = R.string.psdk_inspect_bind_phone_level2;
        public static final int psdk_inspect_change_main_device = R.string.psdk_inspect_change_main_device;
        public static final int psdk_inspect_change_main_device_level1 = R.string.psdk_inspect_change_main_device_level1;
        public static final int psdk_inspect_change_main_device_level2 = R.string.psdk_inspect_change_main_device_level2;
        public static final int psdk_inspect_change_phone = R.string.psdk_inspect_change_phone;
        public static final int psdk_inspect_change_phone_level1 = R.string.psdk_inspect_change_phone_level1;
        public static final int psdk_inspect_change_phone_level2 = R.string.psdk_inspect_change_phone_level2;
        public static final int psdk_inspect_enter_email_code = R.string.psdk_inspect_enter_email_code;
        /**
         * psdk_inspect_pwd_level0, level12 and level3 are three entries; level12 is a single
         * resource name.
         */
        public static final int psdk_inspect_pwd_level0 = R.string.psdk_inspect_pwd_level0;
        public static final int psdk_inspect_pwd_level12 = R.string.psdk_inspect_pwd_level12;
        public static final int psdk_inspect_pwd_level3 = R.string.psdk_inspect_pwd_level3;
        public static final int psdk_inspect_set_main_device = R.string.psdk_inspect_set_main_device;
        public static final int psdk_inspect_set_main_device_level1 = R.string.psdk_inspect_set_main_device_level1;
        public static final int psdk_inspect_set_main_device_level2 = R.string.psdk_inspect_set_main_device_level2;
        public static final int psdk_loading_login = R.string.psdk_loading_login;
        /**
         * Equals StringRes.psdk_loading_wait.
         */
        public static final int psdk_loading_wait = R.string.psdk_loading_wait;
        public static final int psdk_login_by_finger = R.string.psdk_login_by_finger;
        public static final int psdk_login_by_mobile = R.string.psdk_login_by_mobile;
        public static final int psdk_login_by_pwd = R.string.psdk_login_by_pwd;
        public static final int psdk_login_by_sms_phone = R.string.psdk_login_by_sms_phone;
        public static final int psdk_login_device_protect = R.string.psdk_login_device_protect;
        public static final int psdk_login_or_register = R.string.psdk_login_or_register;
        public static final int psdk_login_success = R.string.psdk_login_success;
        public static final int psdk_logout_relogin = R.string.psdk_logout_relogin;
        public static final int psdk_member_sign_in_failed = R.string.psdk_member_sign_in_failed;
        public static final int psdk_mobile_login_failed = R.string.psdk_mobile_login_failed;
        public static final int psdk_mobile_verify_failed_and_change_way = R.string.psdk_mobile_verify_failed_and_change_way;
        public static final int psdk_mobile_verify_failed_and_enter_bind_phone = R.string.psdk_mobile_verify_failed_and_enter_bind_phone;
        /**
         * Equals Strings.psdk_mobile_verify_failed_and_enter_change_phone.
         */
        public static final int psdk_mobile_verify_failed_and_enter_change_phone = R.string.psdk_mobile_verify_failed_and_enter_change_phone;
        public static final int psdk_modify_phone_num_title = R.string.psdk_modify_phone_num_title;
        public static final int psdk_modify_pwd_apply_fail = R.string.psdk_modify_pwd_apply_fail;
        public static final int psdk_modify_pwd_apply_notequals = R.string.psdk_modify_pwd_apply_notequals;
        public static final int psdk_modify_pwd_apply_pwd_length = R.string.psdk_modify_pwd_apply_pwd_length;
        public static final int psdk_modify_pwd_apply_success = R.string.psdk_modify_pwd_apply_success;
        public static final int psdk_modify_pwd_email_bind = R.string.psdk_modify_pwd_email_bind;
        public static final int psdk_modify_pwd_emailsent_resend = R.string.psdk_modify_pwd_emailsent_resend;
        public static final int psdk_modify_pwd_emailsent_retip = R.string.psdk_modify_pwd_emailsent_retip;
        public static final int psdk_modify_pwd_emailsent_text2 = R.string.psdk_modify_pwd_emailsent_text2;
        public static final int psdk_modify_pwd_entrance_email_full = R.string.psdk_modify_pwd_entrance_email_full;
        public static final int psdk_modify_pwd_entrance_noemail = R.string.psdk_modify_pwd_entrance_noemail;
        public static final int psdk_modify_pwd_entrance_phone_full = R.string.psdk_modify_pwd_entrance_phone_full;
        public static final int psdk_modify_pwd_entrance_text = R.string.psdk_modify_pwd_entrance_text;
        public static final int psdk_modify_pwd_phone_bind = R.string.psdk_modify_pwd_phone_bind;
        public static final int psdk_modify_pwd_title = R.string.psdk_modify_pwd_title;
        public static final int psdk_multieditinfo_exit_y = R.string.psdk_multieditinfo_exit_y;
        public static final int psdk_net_err = R.string.psdk_net_err;
        public static final int psdk_on_loading = R.string.psdk_on_loading;
        public static final int psdk_one_key_verify_phone = R.string.psdk_one_key_verify_phone;
        public static final int psdk_personal_edit_info = R.string.psdk_personal_edit_info;
        public static final int psdk_phone_email_code_send_success = R.string.psdk_phone_email_code_send_success;
        public static final int psdk_phone_email_register_vcodesuccess = R.string.psdk_phone_email_register_vcodesuccess;
        public static final int psdk_phone_my_account_bind_fail = R.string.psdk_phone_my_account_bind_fail;
        public static final int psdk_phone_my_account_bind_success = R.string.psdk_phone_my_account_bind_success;
        public static final int psdk_phone_my_account_cancel = R.string.psdk_phone_my_account_cancel;
        public static final int psdk_phone_my_account_has_login = R.string.psdk_phone_my_account_has_login;
        public static final int psdk_phone_my_account_login_problem_submit = R.string.psdk_phone_my_account_login_problem_submit;
        public static final int psdk_phone_my_account_login_problem_title = R.string.psdk_phone_my_account_login_problem_title;
        public static final int psdk_phone_my_account_login_sms = R.string.psdk_phone_my_account_login_sms;
        public static final int psdk_phone_my_account_primarydevice_mustverify = R.string.psdk_phone_my_account_primarydevice_mustverify;
        public static final int psdk_phone_my_account_primarydevice_phone = R.string.psdk_phone_my_account_primarydevice_phone;
        public static final int psdk_phone_my_account_reg_phone_pwd_hint = R.string.psdk_phone_my_account_reg_phone_pwd_hint;
        public static final int psdk_phone_my_account_reg_phone_pwd_invalid = R.string.psdk_phone_my_account_reg_phone_pwd_invalid;
        public static final int psdk_phone_my_account_reg_phone_pwd_too_short = R.string.psdk_phone_my_account_reg_phone_pwd_too_short;
        public static final int psdk_phone_my_account_reg_success = R.string.psdk_phone_my_account_reg_success;
        /**
         * strenth0 to strenth3 are four ids, so a strength value has to be mapped to them field by
         * field.
         */
        public static final int psdk_phone_my_account_strenth0 = R.string.psdk_phone_my_account_strenth0;
        public static final int psdk_phone_my_account_strenth1 = R.string.psdk_phone_my_account_strenth1;
        public static final int psdk_phone_my_account_strenth2 = R.string.psdk_phone_my_account_strenth2;
        public static final int psdk_phone_my_account_strenth3 = R.string.psdk_phone_my_account_strenth3;
        public static final int psdk_phone_my_account_vcode_success = R.string.psdk_phone_my_account_vcode_success;
        /**
         * choice1, choice2, confirm and title are four independent ids for the same dialog's
         * strings.
         */
        public static final int psdk_phone_my_account_verify_device_dialog_choice1 = R.string.psdk_phone_my_account_verify_device_dialog_choice1;
        public static final int psdk_phone_my_account_verify_device_dialog_choice2 = R.string.psdk_phone_my_account_verify_device_dialog_choice2;
        public static final int psdk_phone_my_account_verify_device_dialog_confirm = R.string.psdk_phone_my_account_verify_device_dialog_confirm;
        public static final int psdk_phone_my_account_verify_device_dialog_title = R.string.psdk_phone_my_account_verify_device_dialog_title;
        public static final int psdk_phone_my_account_vip_festival = R.string.psdk_phone_my_account_vip_festival;
        public static final int psdk_phone_my_setting_account_management = R.string.psdk_phone_my_setting_account_management;
        public static final int psdk_phone_my_setting_region_mainland = R.string.psdk_phone_my_setting_region_mainland;
        public static final int psdk_phone_my_setting_region_taiwan = R.string.psdk_phone_my_setting_region_taiwan;
        public static final int psdk_phone_register = R.string.psdk_phone_register;
        public static final int psdk_phonelogintitle = R.string.psdk_phonelogintitle;
        public static final int psdk_please_verify_phone = R.string.psdk_please_verify_phone;
        /**
         * The three psdk_protocol_witi_* entries differ only by suffix, so the caller picks one of
         * them by matching its own value to a suffix.
         */
        public static final int psdk_protocol_witi_cmcc = R.string.psdk_protocol_witi_cmcc;
        public static final int psdk_protocol_witi_ctcc = R.string.psdk_protocol_witi_ctcc;
        public static final int psdk_protocol_witi_cucc = R.string.psdk_protocol_witi_cucc;
        /**
         * The four psdk_resns_* strings share their suffixes with the drawable.psdk_icon_resns_*
         * images.
         */
        public static final int psdk_resns_bd = R.string.psdk_resns_bd;
        public static final int psdk_resns_qq = R.string.psdk_resns_qq;
        public static final int psdk_resns_wb = R.string.psdk_resns_wb;
        public static final int psdk_resns_wx = R.string.psdk_resns_wx;
        public static final int psdk_security_inspect_error = R.string.psdk_security_inspect_error;
        public static final int psdk_set_finger_success = R.string.psdk_set_finger_success;
        public static final int psdk_sms_over_limit_tips = R.string.psdk_sms_over_limit_tips;
        public static final int psdk_sns_login_fail = R.string.psdk_sns_login_fail;
        public static final int psdk_sns_login_success = R.string.psdk_sns_login_success;
        public static final int psdk_tips_binding = R.string.psdk_tips_binding;
        /**
         * Equals StringRes.psdk_tips_network_fail_and_try and
         * Strings.psdk_tips_network_fail_and_try.
         */
        public static final int psdk_tips_network_fail_and_try = R.string.psdk_tips_network_fail_and_try;
        public static final int psdk_tips_saving = R.string.psdk_tips_saving;
        public static final int psdk_title_bind_phone_number = R.string.psdk_title_bind_phone_number;
        public static final int psdk_title_change_phone = R.string.psdk_title_change_phone;
        public static final int psdk_title_my_account_device_grant = R.string.psdk_title_my_account_device_grant;
        public static final int psdk_title_my_account_mobile_login = R.string.psdk_title_my_account_mobile_login;
        public static final int psdk_title_my_account_relogin = R.string.psdk_title_my_account_relogin;
        public static final int psdk_title_my_account_safety_inspection = R.string.psdk_title_my_account_safety_inspection;
        public static final int psdk_title_my_account_scan_login = R.string.psdk_title_my_account_scan_login;
        public static final int psdk_title_setting_pwd = R.string.psdk_title_setting_pwd;
        public static final int psdk_title_verify_phone = R.string.psdk_title_verify_phone;
        public static final int psdk_toast_account_vip_net_failure = R.string.psdk_toast_account_vip_net_failure;
        /**
         * psdk_verification_phone_choice_btn1 to btn3 sit apart from the
         * psdk_verification_phone_choice_confirm and psdk_verification_phone_choice_text entries,
         * and each needs its own lookup.
         */
        public static final int psdk_verification_phone_choice_btn1 = R.string.psdk_verification_phone_choice_btn1;
        public static final int psdk_verification_phone_choice_btn2 = R.string.psdk_verification_phone_choice_btn2;
        public static final int psdk_verification_phone_choice_btn3 = R.string.psdk_verification_phone_choice_btn3;
        public static final int psdk_verification_phone_choice_confirm = R.string.psdk_verification_phone_choice_confirm;
        public static final int psdk_verification_phone_choice_text = R.string.psdk_verification_phone_choice_text;
        public static final int psdk_verification_phone_comple_text1 = R.string.psdk_verification_phone_comple_text1;
        public static final int psdk_verification_phone_entrance_title = R.string.psdk_verification_phone_entrance_title;
        public static final int psdk_verify_phone_by_law = R.string.psdk_verify_phone_by_law;
        public static final int psdk_verify_security_tip_qr = R.string.psdk_verify_security_tip_qr;
        public static final int psdk_verify_security_title = R.string.psdk_verify_security_title;
    }

    /**
     * Holds a style resource id, the kind a Dialog(Context, int themeResId) constructor takes.
     */
    public static final class style {
        public static final int psdk_Theme_dialog = R.style.psdk_Theme_dialog;
    }
}
