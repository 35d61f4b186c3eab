/*
 * Nests Android resource ids by kind, so call sites read like
 * PassportResources.Layout.customdialog or PassportResources.Styleable.PTB. Each holder is a
 * static nested class of public static final fields. Each name appears in only one holder here, so
 * code must use the holder that lists it.
 */
package com.iqiyi.passport.res;

import com.iqiyi.cola.R;

// Resource ids of the account UI under the names its code uses; every value is the app's R value
// (one set of psdk_* resources in res/values/pui.xml and the psdk_* layouts serves all these holders).
public final class PassportResources {
    /**
     * Private constructor: the class only serves as a namespace for constants.
     */
    private PassportResources() {
    }

    /**
     * Drawable ids, meant for image or background setters rather than for view lookup.
     */
    public static final class Drawable {
        public static final int custom_dialog_middle_btn_green_select = R.drawable.custom_dialog_middle_btn_green_select;
        public static final int custom_dialog_right_btn_select_rect = R.drawable.custom_dialog_right_btn_select_rect;
        public static final int psdk_account_question = R.drawable.psdk_account_question;
        public static final int psdk_phone_title_bar_back_normal = R.drawable.psdk_phone_title_bar_back_normal;
        public static final int psdk_phone_title_bar_back_pressed = R.drawable.psdk_phone_title_bar_back_pressed;
        public static final int single_btn_select = R.drawable.single_btn_select;
    }

    /**
     * View ids. Names such as title, message and layout map to one R.id value across every layout
     * that declares them, so which view a lookup finds depends on the layout that was inflated.
     */
    public static final class Id {
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int confirm_btn = R.id.confirm_btn;
        public static final int divider = R.id.divider;
        public static final int img = R.id.img;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_close = R.id.iv_close;
        public static final int layout = R.id.layout;
        public static final int ll_content = R.id.ll_content;
        public static final int message = R.id.message;
        public static final int neutral_btn = R.id.neutral_btn;
        public static final int phoneTitle = R.id.phoneTitle;
        public static final int psdk_on_key_verify = R.id.psdk_on_key_verify;
        public static final int psdk_tv_change_accout = R.id.psdk_tv_change_accout;
        public static final int second_line = R.id.second_line;
        public static final int single_line = R.id.single_line;
        public static final int title = R.id.title;
    }

    /**
     * Layout and Layout2 both hold layout ids. The customdialog entries live in Layout, and the
     * psdk_lite_verify_* and toast entries live in Layout2.
     */
    public static final class Layout {
        public static final int customdialog = R.layout.customdialog;
        public static final int customdialog_vertical_layout = R.layout.customdialog_vertical_layout;
    }

    public static final class Layout2 {
        public static final int psdk_lite_verify_phone = R.layout.psdk_lite_verify_phone;
        public static final int psdk_lite_verify_sms = R.layout.psdk_lite_verify_sms;
        public static final int toast_tips_default = R.layout.toast_tips_default;
    }

    /**
     * Strings is a separate class from the lower-case string holder at the end; each string id
     * sits in exactly one of them.
     */
    public static final class Strings {
        public static final int psdk_bind_phone_number_get_verify_code = R.string.psdk_bind_phone_number_get_verify_code;
        public static final int psdk_bind_phone_number_remain_counter = R.string.psdk_bind_phone_number_remain_counter;
        public static final int psdk_loading_wait = R.string.psdk_loading_wait;
        public static final int psdk_net_err = R.string.psdk_net_err;
        public static final int psdk_phone_email_register_vcodesuccess = R.string.psdk_phone_email_register_vcodesuccess;
        public static final int psdk_phone_my_account_vcode_success = R.string.psdk_phone_my_account_vcode_success;
        public static final int psdk_phone_my_setting_region_mainland = R.string.psdk_phone_my_setting_region_mainland;
        public static final int psdk_phone_my_setting_region_taiwan = R.string.psdk_phone_my_setting_region_taiwan;
        public static final int psdk_sms_over_limit_tips = R.string.psdk_sms_over_limit_tips;
    }

    /**
     * Style ids, passed where a style or theme resource is expected, such as a Dialog's theme
     * argument.
     */
    public static final class Style {
        public static final int age_select_dialog_style = R.style.age_select_dialog_style;
        public static final int custom_dialog_style = R.style.custom_dialog_style;
    }

    /**
     * The int[] entries are attribute sets for obtainStyledAttributes. Each int entry named
     * SET_attr is the index of that attribute within its set's array, so a TypedArray obtained
     * with PTB must be read with PTB_ indices only.
     */
    public static final class Styleable {
        public static final int[] PLV = R.styleable.PLV;
        public static final int PLV_line_level = R.styleable.PLV_line_level;
        /**
         * Each PTB_ value below is a position inside the PTB array, counted from 0 within that
         * array, not a resource id.
         */
        public static final int[] PTB = R.styleable.PTB;
        public static final int PTB_bottom_line_color = R.styleable.PTB_bottom_line_color;
        public static final int PTB_center_text = R.styleable.PTB_center_text;
        public static final int PTB_center_tv_visible = R.styleable.PTB_center_tv_visible;
        public static final int PTB_has_bottom_line = R.styleable.PTB_has_bottom_line;
        public static final int PTB_left_back_img_visibile = R.styleable.PTB_left_back_img_visibile;
        public static final int PTB_left_drawable = R.styleable.PTB_left_drawable;
        public static final int PTB_left_text = R.styleable.PTB_left_text;
        public static final int PTB_left_text_visibile = R.styleable.PTB_left_text_visibile;
        public static final int PTB_right_drawable = R.styleable.PTB_right_drawable;
        public static final int PTB_right_iv_visible = R.styleable.PTB_right_iv_visible;
        public static final int PTB_right_text = R.styleable.PTB_right_text;
        public static final int PTB_right_tv_visible = R.styleable.PTB_right_tv_visible;
        public static final int PTB_show_type = R.styleable.PTB_show_type;
        /**
         * PTV_textcolor_level indexes the PTV array, just as PLV_line_level indexes PLV.
         */
        public static final int[] PTV = R.styleable.PTV;
        public static final int PTV_textcolor_level = R.styleable.PTV_textcolor_level;
    }

    /**
     * Lower-case holder reached as PassportResources.string; it is distinct from Strings because
     * Java names are case-sensitive.
     */
    public static final class string {
        public static final int psdk_tips_network_fail_and_try = R.string.psdk_tips_network_fail_and_try;
    }
}
