/*
 * Collects resource ids into one final class, with nested ViewIds and LayoutIds, so code such as
 * BackPopupView writes ResourceIds.ViewIds.popup_content instead of reading R directly. Each field
 * copies the R value of the same name when the class initializes. Removing or renaming a resource
 * therefore breaks compilation here first. A field counts as a compile-time constant, usable in
 * switch labels, only if the matching R field is one.
 */
package org.velreren.context.res;

import org.velreren.context.R;

public final class ResourceIds {

    /**
     * View ids, each equal to the R.id entry whose name matches the field name exactly.
     */
    public static final class ViewIds {
        /**
         * These entries mirror the R.id names of notification template views. A lookup with one of
         * them succeeds only in a layout that declares that id.
         */
        public final static int action_image = R.id.action_image ;
        public final static int action_text = R.id.action_text ;
        public final static int actions = R.id.actions ;
        public final static int blocking = R.id.blocking ;
        public final static int bottom = R.id.bottom ;
        public final static int line1 = R.id.line1 ;
        public final static int line3 = R.id.line3 ;
        public final static int media_actions = R.id.media_actions ;
        public final static int notification_background = R.id.notification_background ;
        public final static int notification_main_column = R.id.notification_main_column ;
        public final static int notification_main_column_container = R.id.notification_main_column_container ;
        public final static int right_side = R.id.right_side ;
        public final static int normal = R.id.normal ;
		public final static int action0 = R.id.action0;
		public final static int action_container = R.id.action_container;
		public final static int right_icon = R.id.right_icon;
		public final static int action_divider = R.id.action_divider;
		public final static int cancel_action = R.id.cancel_action;
		public final static int end_padder = R.id.end_padder;
		public final static int chronometer = R.id.chronometer;
		public final static int time = R.id.time;
		public final static int icon_group = R.id.icon_group;
        public final static int info = R.id.info;
        public final static int text2 = R.id.text2;
        public final static int icon = R.id.icon;
        public final static int title = R.id.title;
		/**
		 * Short names such as start, end, none and forever are ordinary R.id values like the rest,
		 * not constants of some other kind.
		 */
		public static final int start = R.id.start;
		public static final int end = R.id.end;
		public static final int right = R.id.right;
		public static final int text = R.id.text;
		public static final int top = R.id.top;
		public static final int none = R.id.none;
		public static final int async = R.id.async;
		public static final int forever = R.id.forever;
		public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
		public static final int italic = R.id.italic;
		public static final int left = R.id.left;
        /**
         * BackPopupView looks up popup_container, popup_content, popup_logo, popup_guide,
         * popup_close and popup_back inside back_popupwindow_content. Those ids must exist in that
         * layout, or findViewById returns null and the calls made on the result throw.
         */
        public static final int popup_back = R.id.popup_back ;
        public static final int popup_back_arrow = R.id.popup_back_arrow ;
        public static final int popup_close = R.id.popup_close ;
        public static final int popup_container = R.id.popup_container ;
        public static final int popup_content = R.id.popup_content ;
        public static final int popup_guide = R.id.popup_guide ;
        public static final int popup_left_back = R.id.popup_left_back;
        public static final int popup_left_back_text = R.id.popup_left_back_text;
        public static final int popup_logo = R.id.popup_logo ;
        public static final int tag_transition_group = R.id.tag_transition_group;
    }

    /**
     * Layout ids, each equal to the R.layout entry of the same name.
     */
    public static final class LayoutIds {
        /**
         * Inflated by BackPopupView.inflatePopup, and it must declare the popup ids listed in
         * ViewIds.
         */
        public final static int back_popupwindow_content = R.layout.back_popupwindow_content ;
        /**
         * Notification layouts, including the media, big-media, chronometer and time parts; each
         * value mirrors R.layout unchanged.
         */
        public final static int notification_action = R.layout.notification_action ;
        public final static int notification_action_tombstone = R.layout.notification_action_tombstone ;
        public final static int notification_media_action = R.layout.notification_media_action ;
        public final static int notification_media_cancel_action = R.layout.notification_media_cancel_action ;
        public final static int notification_template_big_media = R.layout.notification_template_big_media ;
        public final static int notification_template_big_media_custom = R.layout.notification_template_big_media_custom ;
        public final static int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow ;
        public final static int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom ;
        public final static int notification_template_custom_big = R.layout.notification_template_custom_big ;
        public final static int notification_template_icon_group = R.layout.notification_template_icon_group ;
        public final static int notification_template_lines_media = R.layout.notification_template_lines_media ;
        public final static int notification_template_media = R.layout.notification_template_media ;
        public final static int notification_template_media_custom = R.layout.notification_template_media_custom ;
		public final static int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
		public final static int notification_template_part_time = R.layout.notification_template_part_time;
    }

}
