/*
 * Groups fixed integer identifiers into three nested holder classes: one for string entries, one
 * for view entries and one for layout entries. Each constant is reached as ResourceIds.Group.name,
 * and no object is ever created. Every value is a literal compile-time constant, so the file holds
 * no mutable state and needs no call order. Within each group the values rise strictly in
 * declaration order, and the three value ranges do not overlap, so any given number belongs to
 * exactly one group. Because javac copies such constants into the code that reads them, a changed
 * value reaches callers only after they are recompiled.
 */
package org.zalroren;

/**
 * 资源id集合
 */
final public class ResourceIds {
    /**
     * Holds 61 string identifiers, from 2131755013 up to 2131755981. This is the highest of the
     * three ranges: every value here is above the largest view id (2131298601) and the largest
     * layout id (2131427904), so a number alone tells which group it came from. Each field is a
     * static final int initialised by a literal, which makes it a compile-time constant. It can
     * therefore appear as a case label in a switch. The class is final, so no subclass can add or
     * shadow entries.
     */
    final public static class StringIds {
        /**
         * The first 29 constants run one apart, from 2131755013 to 2131755041, with no gaps.
         * Inserting a new entry inside this run would force renumbering its neighbours, and any
         * class compiled against the old numbers would keep them until rebuilt. All values in the
         * file are positive and below Integer.MAX_VALUE (2147483647), so int arithmetic on them,
         * such as a difference between two ids, cannot overflow for these entries.
         */
        public static final int abc_action_bar_home_description = 2131755013;
        public static final int abc_action_bar_up_description = 2131755014;
        public static final int abc_action_menu_overflow_description = 2131755015;
        public static final int abc_action_mode_done = 2131755016;
        public static final int abc_activity_chooser_view_see_all = 2131755017;
        public static final int abc_activitychooserview_choose_application = 2131755018;
        public static final int abc_capital_off = 2131755019;
        public static final int abc_capital_on = 2131755020;
        public static final int abc_font_family_body_1_material = 2131755021;
        public static final int abc_font_family_body_2_material = 2131755022;
        public static final int abc_font_family_button_material = 2131755023;
        public static final int abc_font_family_caption_material = 2131755024;
        public static final int abc_font_family_display_1_material = 2131755025;
        public static final int abc_font_family_display_2_material = 2131755026;
        public static final int abc_font_family_display_3_material = 2131755027;
        public static final int abc_font_family_display_4_material = 2131755028;
        public static final int abc_font_family_headline_material = 2131755029;
        public static final int abc_font_family_menu_material = 2131755030;
        public static final int abc_font_family_subhead_material = 2131755031;
        public static final int abc_font_family_title_material = 2131755032;
        public static final int abc_search_hint = 2131755033;
        public static final int abc_searchview_description_clear = 2131755034;
        public static final int abc_searchview_description_query = 2131755035;
        public static final int abc_searchview_description_search = 2131755036;
        public static final int abc_searchview_description_submit = 2131755037;
        public static final int abc_searchview_description_voice = 2131755038;
        public static final int abc_shareactionprovider_share_with = 2131755039;
        public static final int abc_shareactionprovider_share_with_application = 2131755040;
        public static final int abc_toolbar_collapse_description = 2131755041;
        /**
         * The sequence jumps here from 2131755041 to 2131755066, skipping the 24 numbers in
         * between. Ids are therefore not positions in a list. Adding one to a known id, or
         * computing an id from its index in this class, gives a number that no field here holds.
         * Look constants up by name only.
         */
        public static final int app_name = 2131755066;
        public static final int appbar_scrolling_view_behavior = 2131755067;
        public static final int back_game = 2131755070;
        public static final int back_game_failed = 2131755071;
        public static final int back_to = 2131755072;
        /**
         * Jumps from 2131755072 to 2131755074. So even adjacent entries whose names share a prefix
         * are not guaranteed to be one apart, and code must not assume a fixed offset between
         * related names.
         */
        public static final int back_to_game = 2131755074;
        public static final int bottom_sheet_behavior = 2131755079;
        public static final int cancel = 2131755085;
        public static final int character_counter_pattern = 2131755113;
        public static final int done = 2131755213;
        /**
         * The field names empty, error and loading are plain words, and similar words appear as
         * prefixes in ViewIds (for example empty_view_title and loadingContainer) with unrelated
         * values. Always qualify with StringIds when reading these.
         */
        public static final int empty = 2131755214;
        public static final int error = 2131755217;
        public static final int game_continue = 2131755231;
        public static final int game_self_back = 2131755241;
        public static final int go = 2131755244;
        public static final int loading = 2131755310;
        public static final int net_error = 2131755338;
        public static final int next = 2131755342;
        /**
         * The five entries from here on take consecutive values 2131755359 through 2131755363.
         * They are the last before the largest gap in this group.
         */
        public static final int password_toggle_content_description = 2131755359;
        public static final int path_password_eye = 2131755360;
        public static final int path_password_eye_mask_strike_through = 2131755361;
        public static final int path_password_eye_mask_visible = 2131755362;
        public static final int path_password_strike_through = 2131755363;
        /**
         * The largest gap in this group falls here: from 2131755363 straight to 2131755873, so the
         * 509 numbers in between are held by no field in this class. A search or range check that
         * assumes dense ids would treat that whole span as belonging to strings, even though
         * nothing is declared there.
         */
        public static final int pull_to_refresh_header_hint_normal = 2131755873;
        public static final int qmui_tool_fixellipsize = 2131755877;
        public static final int search = 2131755901;
        public static final int search_menu_title = 2131755905;
        public static final int send = 2131755911;
        public static final int status_bar_notification_info_overflow = 2131755943;
        public static final int str_page_loading_empty_template = 2131755979;
        public static final int str_page_loading_error_template = 2131755980;
        /**
         * The largest string id, 2131755981, ends this group. The two entries before it are one
         * and two lower, so these three names occupy a consecutive block of values.
         */
        public static final int str_page_no_net_template = 2131755981;
    }

    /**
     * Holds 233 view identifiers, from 2131296273 to 2131298601. This is the lowest of the three
     * ranges, below every layout id and every string id. Values rise strictly from the first field
     * to the last, so no two view names share a number. A switch over these constants therefore
     * cannot produce duplicate case labels, which javac would reject. Like the other holders, the
     * class is final and has only constants.
     */
    final public static class ViewIds {
        /**
         * The first view id is 2131296273. The next field is 2131296278, so four numbers are
         * skipped right at the start. Dense indexing from this value would hit undeclared ids
         * immediately.
         */
        public static final int action0 = 2131296273;
        /**
         * From here the values run one apart through 2131296288, 11 entries in a row. The
         * following entry then skips 2131296289 and resumes at 2131296290.
         */
        public static final int action_bar = 2131296278;
        public static final int action_bar_activity_content = 2131296279;
        public static final int action_bar_container = 2131296280;
        public static final int action_bar_root = 2131296281;
        public static final int action_bar_spinner = 2131296282;
        public static final int action_bar_subtitle = 2131296283;
        public static final int action_bar_title = 2131296284;
        public static final int action_container = 2131296285;
        public static final int action_context_bar = 2131296286;
        public static final int action_divider = 2131296287;
        public static final int action_image = 2131296288;
        public static final int action_menu_divider = 2131296290;
        public static final int action_menu_presenter = 2131296291;
        public static final int action_mode_bar = 2131296292;
        public static final int action_mode_bar_stub = 2131296293;
        public static final int action_mode_close_button = 2131296294;
        public static final int action_text = 2131296295;
        public static final int actions = 2131296296;
        /**
         * Jumps from 2131296296 to 2131296308. This is typical of the whole class: runs of
         * consecutive values separated by unpredictable gaps.
         */
        public static final int activity_chooser_view_content = 2131296308;
        public static final int add = 2131296309;
        public static final int alertTitle = 2131296343;
        public static final int anchor_bottom = 2131296350;
        public static final int anchor_top = 2131296351;
        public static final int app_root = 2131296353;
        public static final int arrow_down = 2131296358;
        public static final int arrow_up = 2131296359;
        public static final int async = 2131296361;
        public static final int auto = 2131296368;
        public static final int back = 2131296378;
        public static final int back_lost = 2131296386;
        public static final int blocking = 2131296425;
        public static final int bottom = 2131296430;
        public static final int bottom_dialog_list_item_img = 2131296436;
        public static final int bottom_dialog_list_item_mark = 2131296437;
        public static final int bottom_dialog_list_item_mark_view_stub = 2131296438;
        public static final int bottom_dialog_list_item_point = 2131296439;
        public static final int bottom_dialog_list_item_title = 2131296440;
        public static final int bottom_sheet_button_container = 2131296444;
        public static final int bottom_sheet_close_button = 2131296445;
        public static final int bottom_sheet_first_linear_layout = 2131296446;
        public static final int bottom_sheet_second_linear_layout = 2131296447;
        public static final int box = 2131296448;
        public static final int button = 2131296492;
        public static final int buttonPanel = 2131296496;
        public static final int cancel_action = 2131296500;
        public static final int center = 2131296508;
        public static final int checkbox = 2131296532;
        public static final int chevron = 2131296533;
        public static final int chronometer = 2131296536;
        public static final int circle = 2131296537;
        public static final int container = 2131296592;
        public static final int content = 2131296595;
        public static final int contentContainer = 2131296596;
        public static final int contentPanel = 2131296601;
        public static final int contentWrap = 2131296604;
        public static final int coordinator = 2131296608;
        public static final int custom = 2131296628;
        public static final int customPanel = 2131296629;
        public static final int decor_content_parent = 2131296644;
        public static final int default_activity_button = 2131296645;
        public static final int describe = 2131296648;
        public static final int design_bottom_sheet = 2131296655;
        /**
         * This name is also declared in LayoutIds, where design_menu_item_action_area is
         * 2131427479. Here it is 2131296656. The two are different constants, so pick the holder
         * by the kind of id a call expects. If both classes are static-imported on demand, an
         * unqualified use of this name is ambiguous and fails to compile.
         */
        public static final int design_menu_item_action_area = 2131296656;
        /**
         * Sits directly after design_menu_item_action_area in value (2131296657 against
         * 2131296656). That adjacency is numeric only and does not tie it to the layout constant
         * of the similar name.
         */
        public static final int design_menu_item_action_area_stub = 2131296657;
        public static final int design_menu_item_text = 2131296658;
        public static final int design_navigation_view = 2131296659;
        public static final int dialog = 2131296661;
        public static final int dialog_wrapper = 2131296673;
        public static final int disposable = 2131296678;
        public static final int edit_query = 2131296695;
        public static final int empty_view_button = 2131296711;
        public static final int empty_view_detail = 2131296712;
        public static final int empty_view_loading = 2131296713;
        public static final int empty_view_title = 2131296714;
        public static final int end = 2131296715;
        public static final int end_padder = 2131296716;
        public static final int errorContainer = 2131296730;
        public static final int errorIv = 2131296731;
        public static final int errorTv = 2131296732;
        public static final int error_refresh = 2131296734;
        public static final int expand_activities_button = 2131296763;
        public static final int expanded_menu = 2131296764;
        public static final int fill = 2131296776;
        public static final int fixed = 2131296788;
        public static final int forever = 2131296806;
        public static final int ghost_view = 2131296877;
        public static final int glide_custom_view_target_tag = 2131296889;
        public static final int going = 2131296897;
        public static final int gone = 2131296910;
        public static final int grid_item_image = 2131296911;
        public static final int grid_item_subscript = 2131296912;
        public static final int grid_item_title = 2131296913;
        public static final int group_list_item_accessoryView = 2131296920;
        public static final int group_list_item_detailTextView = 2131296921;
        public static final int group_list_item_imageView = 2131296922;
        public static final int group_list_item_space = 2131296923;
        public static final int group_list_item_textContainer = 2131296924;
        public static final int group_list_item_textView = 2131296925;
        public static final int group_list_item_tips_dot = 2131296926;
        public static final int group_list_item_tips_new = 2131296927;
        public static final int group_list_section_header_textView = 2131296928;
        public static final int header_arrow = 2131296956;
        public static final int header_progress = 2131296957;
        public static final int header_tv = 2131296958;
        public static final int home = 2131296961;
        public static final int horizontal = 2131296964;
        /**
         * Values cross from 2131296964 to 2131297008 here. A 44-number gap opens while the
         * ascending order is still kept.
         */
        public static final int icon = 2131297008;
        public static final int icon_group = 2131297013;
        public static final int image = 2131297027;
        public static final int immersion_navigation_bar_view = 2131297061;
        public static final int immersion_status_bar_view = 2131297062;
        public static final int incompressible = 2131297065;
        public static final int info = 2131297074;
        public static final int invisible = 2131297082;
        public static final int italic = 2131297085;
        public static final int item_touch_helper_previous_elevation = 2131297107;
        public static final int largeLabel = 2131297157;
        public static final int left = 2131297176;
        public static final int leftBtn = 2131297177;
        public static final int left_center = 2131297183;
        /**
         * line1 and the next field, line3, hold consecutive values 2131297191 and 2131297192.
         * Digits inside a field name therefore say nothing about its value or about missing
         * neighbours.
         */
        public static final int line1 = 2131297191;
        public static final int line3 = 2131297192;
        public static final int listMode = 2131297220;
        public static final int list_item = 2131297221;
        public static final int listview = 2131297223;
        public static final int loadingContainer = 2131297257;
        public static final int loadingIv = 2131297260;
        public static final int loadingTv = 2131297263;
        public static final int masked = 2131297350;
        public static final int media_actions = 2131297356;
        public static final int message = 2131297358;
        public static final int mini = 2131297368;
        public static final int mini_content_protection = 2131297369;
        public static final int multiply = 2131297384;
        public static final int navigation_header_container = 2131297395;
        public static final int none = 2131297427;
        public static final int normal = 2131297428;
        public static final int notification_background = 2131297437;
        public static final int notification_main_column = 2131297438;
        public static final int notification_main_column_container = 2131297439;
        public static final int packed = 2131297480;
        public static final int parallax = 2131297482;
        public static final int parent = 2131297483;
        public static final int parentPanel = 2131297485;
        public static final int parent_matrix = 2131297486;
        public static final int percent = 2131297488;
        public static final int pin = 2131297532;
        public static final int progress_circular = 2131297587;
        public static final int progress_horizontal = 2131297588;
        /**
         * The six entries from here take consecutive values 2131297692 through 2131297697.
         */
        public static final int qmui_dialog_edit_input = 2131297692;
        public static final int qmui_dialog_edit_right_icon = 2131297693;
        public static final int qmui_tab_segment_item_id = 2131297694;
        public static final int qmui_topbar_item_left_back = 2131297695;
        public static final int qmui_view_can_not_cache_tag = 2131297696;
        public static final int qmui_view_offset_helper = 2131297697;
        public static final int radio = 2131297708;
        public static final int right = 2131297779;
        public static final int rightTextBtn = 2131297787;
        public static final int right_icon = 2131297790;
        public static final int right_side = 2131297793;
        public static final int round = 2131297843;
        public static final int save_image_matrix = 2131297864;
        public static final int save_non_transition_alpha = 2131297865;
        public static final int save_scale_type = 2131297866;
        public static final int screen = 2131297870;
        public static final int scrollIndicatorDown = 2131297872;
        public static final int scrollIndicatorUp = 2131297873;
        public static final int scrollView = 2131297874;
        public static final int scrollable = 2131297876;
        public static final int search_badge = 2131297877;
        public static final int search_bar = 2131297878;
        public static final int search_button = 2131297880;
        public static final int search_close_btn = 2131297881;
        public static final int search_edit_frame = 2131297882;
        public static final int search_go_btn = 2131297884;
        public static final int search_mag_icon = 2131297885;
        public static final int search_plate = 2131297888;
        public static final int search_src_text = 2131297890;
        public static final int search_voice_btn = 2131297892;
        public static final int select_dialog_listview = 2131297905;
        public static final int setting = 2131297923;
        public static final int share = 2131297949;
        public static final int shortcut = 2131297956;
        public static final int smallLabel = 2131297994;
        public static final int snackbar_action = 2131297999;
        public static final int snackbar_text = 2131298000;
        public static final int spacer = 2131298008;
        public static final int split_action_bar = 2131298010;
        public static final int spread = 2131298011;
        public static final int spread_inside = 2131298012;
        public static final int src_atop = 2131298013;
        public static final int src_in = 2131298014;
        public static final int src_over = 2131298015;
        public static final int start = 2131298032;
        public static final int status_bar_latest_event_content = 2131298046;
        public static final int stretch = 2131298049;
        public static final int submenuarrow = 2131298061;
        public static final int submit_area = 2131298063;
        public static final int switcher = 2131298072;
        public static final int tabMode = 2131298079;
        public static final int tag_transition_group = 2131298086;
        public static final int text = 2131298111;
        public static final int text2 = 2131298113;
        public static final int textSpacerNoButtons = 2131298120;
        public static final int textSpacerNoTitle = 2131298121;
        public static final int text_input_password_toggle = 2131298135;
        public static final int textinput_counter = 2131298138;
        public static final int textinput_error = 2131298139;
        public static final int time = 2131298142;
        public static final int title = 2131298170;
        public static final int titleBar = 2131298175;
        public static final int titleBarContainer = 2131298176;
        public static final int titleDividerNoCustom = 2131298182;
        public static final int title_template = 2131298190;
        public static final int top = 2131298199;
        public static final int topPanel = 2131298205;
        public static final int touch_outside = 2131298211;
        public static final int transition_current_scene = 2131298212;
        public static final int transition_layout_save = 2131298213;
        public static final int transition_position = 2131298214;
        public static final int transition_scene_layoutid_cache = 2131298215;
        public static final int transition_transform = 2131298216;
        /**
         * Jumps from 2131298216 to 2131298369, a gap of 152. After this the entries continue
         * rising to 2131298601, so ordering still holds even across wide gaps.
         */
        public static final int tv_title = 2131298369;
        public static final int type_circle = 2131298403;
        public static final int type_rect = 2131298404;
        public static final int uniform = 2131298407;
        public static final int up = 2131298409;
        public static final int vertical = 2131298483;
        public static final int view_offset_helper = 2131298517;
        public static final int visible = 2131298553;
        public static final int wrap = 2131298600;
        /**
         * The largest view id, 2131298601, ends this group. It is still far below the smallest
         * layout id, 2131427328, so the view and layout ranges stay apart.
         */
        public static final int wrap_content = 2131298601;
    }

    /**
     * Holds 84 layout identifiers, from 2131427328 to 2131427904. This range sits strictly between
     * the view range and the string range. Values rise in declaration order with no repeats.
     * Passing a constant from this class where a string or view id is expected compiles without
     * complaint, because all three are plain int; only the group name at the call site keeps them
     * apart.
     */
    final public static class LayoutIds {
        /**
         * The first 27 layout ids run one apart, from 2131427328 to 2131427354, with no gaps. It
         * is the longest consecutive run in this class.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * Jumps from 2131427354 to 2131427473, skipping 118 numbers. The next 14 entries then run
         * consecutively up to 2131427486.
         */
        public static final int design_bottom_navigation_item = 2131427473;
        public static final int design_bottom_sheet_dialog = 2131427474;
        public static final int design_layout_snackbar = 2131427475;
        public static final int design_layout_snackbar_include = 2131427476;
        public static final int design_layout_tab_icon = 2131427477;
        public static final int design_layout_tab_text = 2131427478;
        /**
         * Shares its name with ViewIds.design_menu_item_action_area, but holds 2131427479 instead
         * of 2131296656. Comparing an int against the wrong holder's constant silently yields
         * false rather than an error.
         */
        public static final int design_menu_item_action_area = 2131427479;
        public static final int design_navigation_item = 2131427480;
        public static final int design_navigation_item_header = 2131427481;
        public static final int design_navigation_item_separator = 2131427482;
        public static final int design_navigation_item_subheader = 2131427483;
        public static final int design_navigation_menu = 2131427484;
        public static final int design_navigation_menu_item = 2131427485;
        public static final int design_text_input_password_icon = 2131427486;
        /**
         * Only the value 2131427489 sits here before the next jump to 2131427574. The two numbers
         * below it, 2131427487 and 2131427488, belong to no field.
         */
        public static final int dialog_back_tip = 2131427489;
        public static final int fragment_base_container_cola_title_bar = 2131427574;
        public static final int fragment_base_container_error = 2131427575;
        public static final int fragment_base_container_loading = 2131427576;
        public static final int fragment_base_container_template = 2131427577;
        public static final int fragment_base_container_title_bar = 2131427578;
        public static final int game_back_self_layout = 2131427592;
        public static final int layout_empty = 2131427662;
        public static final int layout_error = 2131427663;
        public static final int layout_header = 2131427672;
        public static final int layout_loading = 2131427675;
        /**
         * Fifteen consecutive values, 2131427740 through 2131427754, start here. This is the
         * second-longest run in this class.
         */
        public static final int notification_action = 2131427740;
        public static final int notification_action_tombstone = 2131427741;
        public static final int notification_media_action = 2131427742;
        public static final int notification_media_cancel_action = 2131427743;
        public static final int notification_template_big_media = 2131427744;
        public static final int notification_template_big_media_custom = 2131427745;
        public static final int notification_template_big_media_narrow = 2131427746;
        public static final int notification_template_big_media_narrow_custom = 2131427747;
        public static final int notification_template_custom_big = 2131427748;
        public static final int notification_template_icon_group = 2131427749;
        public static final int notification_template_lines_media = 2131427750;
        public static final int notification_template_media = 2131427751;
        public static final int notification_template_media_custom = 2131427752;
        public static final int notification_template_part_chronometer = 2131427753;
        public static final int notification_template_part_time = 2131427754;
        /**
         * Thirteen consecutive values, 2131427862 through 2131427874, start here, after a jump
         * from 2131427754.
         */
        public static final int qmui_bottom_sheet_grid = 2131427862;
        public static final int qmui_bottom_sheet_grid_item = 2131427863;
        public static final int qmui_bottom_sheet_grid_item_subscript = 2131427864;
        public static final int qmui_bottom_sheet_list = 2131427865;
        public static final int qmui_bottom_sheet_list_item = 2131427866;
        public static final int qmui_bottom_sheet_list_item_mark = 2131427867;
        public static final int qmui_common_list_item = 2131427868;
        public static final int qmui_common_list_item_tip_new_layout = 2131427869;
        public static final int qmui_dialog_layout = 2131427870;
        public static final int qmui_empty_view = 2131427871;
        public static final int qmui_group_list_section_layout = 2131427872;
        public static final int qmui_popup_layout = 2131427873;
        public static final int qmui_tip_dialog_layout = 2131427874;
        public static final int select_dialog_item_material = 2131427882;
        public static final int select_dialog_multichoice_material = 2131427883;
        public static final int select_dialog_singlechoice_material = 2131427884;
        /**
         * The largest layout id, 2131427904, ends this group. It lies below the smallest string
         * id, 2131755013, which keeps all three ranges disjoint.
         */
        public static final int support_simple_spinner_dropdown_item = 2131427904;
    }
}
