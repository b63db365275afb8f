/*
 * Holds named public static final int constants and nothing else: no methods and no state. Because
 * every value is a compile-time constant, javac copies it into each class that uses it, so
 * changing a value has no effect on those classes until they are recompiled. Read top to bottom,
 * the values strictly ascend, with gaps between some runs, so no two names share a value.
 */
package app.sdk.core;

public final class StringIds {
    /**
     * These entries use consecutive values from 2131886105 to 2131886131, 27 names with no gap, so
     * a new name placed inside this run in ascending order has no free value.
     */
    public static final int abc_action_bar_home_description = 2131886105;
    public static final int abc_action_bar_up_description = 2131886106;
    public static final int abc_action_menu_overflow_description = 2131886107;
    public static final int abc_action_mode_done = 2131886108;
    public static final int abc_activity_chooser_view_see_all = 2131886109;
    public static final int abc_activitychooserview_choose_application = 2131886110;
    public static final int abc_capital_off = 2131886111;
    public static final int abc_capital_on = 2131886112;
    public static final int abc_menu_alt_shortcut_label = 2131886113;
    public static final int abc_menu_ctrl_shortcut_label = 2131886114;
    public static final int abc_menu_delete_shortcut_label = 2131886115;
    public static final int abc_menu_enter_shortcut_label = 2131886116;
    public static final int abc_menu_function_shortcut_label = 2131886117;
    public static final int abc_menu_meta_shortcut_label = 2131886118;
    public static final int abc_menu_shift_shortcut_label = 2131886119;
    public static final int abc_menu_space_shortcut_label = 2131886120;
    public static final int abc_menu_sym_shortcut_label = 2131886121;
    public static final int abc_prepend_shortcut_label = 2131886122;
    public static final int abc_search_hint = 2131886123;
    public static final int abc_searchview_description_clear = 2131886124;
    public static final int abc_searchview_description_query = 2131886125;
    public static final int abc_searchview_description_search = 2131886126;
    public static final int abc_searchview_description_submit = 2131886127;
    public static final int abc_searchview_description_voice = 2131886128;
    public static final int abc_shareactionprovider_share_with = 2131886129;
    public static final int abc_shareactionprovider_share_with_application = 2131886130;
    public static final int abc_toolbar_collapse_description = 2131886131;
    /**
     * The values jump here from 2131886131 to 2131886193; listing order and ascending value still
     * agree.
     */
    public static final int app_name = 2131886193;
    public static final int appbar_scrolling_view_behavior = 2131886194;
    public static final int bottom_sheet_behavior = 2131886208;
    public static final int bottomsheet_action_expand_halfway = 2131886209;
    public static final int character_counter_content_description = 2131886246;
    public static final int character_counter_overflowed_content_description = 2131886247;
    public static final int character_counter_pattern = 2131886248;
    public static final int chip_text = 2131886250;
    public static final int clear_text_end_icon_content_description = 2131886255;
    /**
     * The common_ entries run consecutively from 2131886289 to 2131886306.
     */
    public static final int common_google_play_services_enable_button = 2131886289;
    public static final int common_google_play_services_enable_text = 2131886290;
    public static final int common_google_play_services_enable_title = 2131886291;
    public static final int common_google_play_services_install_button = 2131886292;
    public static final int common_google_play_services_install_text = 2131886293;
    public static final int common_google_play_services_install_title = 2131886294;
    public static final int common_google_play_services_notification_channel_name = 2131886295;
    public static final int common_google_play_services_notification_ticker = 2131886296;
    public static final int common_google_play_services_unknown_issue = 2131886297;
    public static final int common_google_play_services_unsupported_text = 2131886298;
    public static final int common_google_play_services_update_button = 2131886299;
    public static final int common_google_play_services_update_text = 2131886300;
    public static final int common_google_play_services_update_title = 2131886301;
    public static final int common_google_play_services_updating_text = 2131886302;
    public static final int common_google_play_services_wear_update_text = 2131886303;
    public static final int common_open_on_phone = 2131886304;
    public static final int common_signin_button_text = 2131886305;
    public static final int common_signin_button_text_long = 2131886306;
    /**
     * This value, 2131886346, sits alone between 2131886306 and 2131886395.
     */
    public static final int err_callback_null = 2131886346;
    public static final int error_icon_content_description = 2131886395;
    public static final int exposed_dropdown_menu_content_description = 2131886438;
    public static final int fab_transformation_scrim_behavior = 2131886439;
    public static final int fab_transformation_sheet_behavior = 2131886440;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886477;
    public static final int icon_content_description = 2131886532;
    public static final int item_view_role_description = 2131886549;
    /**
     * The material_ entries take 20 consecutive values, 2131886759 to 2131886778.
     */
    public static final int material_clock_display_divider = 2131886759;
    public static final int material_clock_toggle_content_description = 2131886760;
    public static final int material_hour_selection = 2131886761;
    public static final int material_hour_suffix = 2131886762;
    public static final int material_minute_selection = 2131886763;
    public static final int material_minute_suffix = 2131886764;
    public static final int material_motion_easing_accelerated = 2131886765;
    public static final int material_motion_easing_decelerated = 2131886766;
    public static final int material_motion_easing_emphasized = 2131886767;
    public static final int material_motion_easing_linear = 2131886768;
    public static final int material_motion_easing_standard = 2131886769;
    public static final int material_slider_range_end = 2131886770;
    public static final int material_slider_range_start = 2131886771;
    public static final int material_timepicker_am = 2131886772;
    public static final int material_timepicker_clock_mode_description = 2131886773;
    public static final int material_timepicker_hour = 2131886774;
    public static final int material_timepicker_minute = 2131886775;
    public static final int material_timepicker_pm = 2131886776;
    public static final int material_timepicker_select_time = 2131886777;
    public static final int material_timepicker_text_input_mode_description = 2131886778;
    /**
     * The mtrl_ entries take 35 consecutive values, 2131886839 to 2131886873.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886839;
    public static final int mtrl_chip_close_icon_content_description = 2131886840;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886841;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886842;
    public static final int mtrl_picker_a11y_next_month = 2131886843;
    public static final int mtrl_picker_a11y_prev_month = 2131886844;
    public static final int mtrl_picker_announce_current_selection = 2131886845;
    public static final int mtrl_picker_cancel = 2131886846;
    public static final int mtrl_picker_confirm = 2131886847;
    public static final int mtrl_picker_date_header_selected = 2131886848;
    public static final int mtrl_picker_date_header_title = 2131886849;
    public static final int mtrl_picker_date_header_unselected = 2131886850;
    public static final int mtrl_picker_day_of_week_column_header = 2131886851;
    public static final int mtrl_picker_invalid_format = 2131886852;
    public static final int mtrl_picker_invalid_format_example = 2131886853;
    public static final int mtrl_picker_invalid_format_use = 2131886854;
    public static final int mtrl_picker_invalid_range = 2131886855;
    public static final int mtrl_picker_navigate_to_year_description = 2131886856;
    public static final int mtrl_picker_out_of_range = 2131886857;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886858;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886859;
    public static final int mtrl_picker_range_header_selected = 2131886860;
    public static final int mtrl_picker_range_header_title = 2131886861;
    public static final int mtrl_picker_range_header_unselected = 2131886862;
    public static final int mtrl_picker_save = 2131886863;
    public static final int mtrl_picker_text_input_date_hint = 2131886864;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886865;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886866;
    public static final int mtrl_picker_text_input_day_abbr = 2131886867;
    public static final int mtrl_picker_text_input_month_abbr = 2131886868;
    public static final int mtrl_picker_text_input_year_abbr = 2131886869;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886870;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886871;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886872;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886873;
    public static final int password_toggle_content_description = 2131886893;
    /**
     * 2131886894 is skipped between the previous entry and this one.
     */
    public static final int path_password_eye = 2131886895;
    public static final int path_password_eye_mask_strike_through = 2131886896;
    public static final int path_password_eye_mask_visible = 2131886897;
    public static final int path_password_strike_through = 2131886898;
    /**
     * From here the values pass 2131887000. The largest, 2131887094, is 15,596,553 below
     * Integer.MAX_VALUE (2147483647), so adding 16,000,000 to it in int arithmetic wraps to a
     * negative number.
     */
    public static final int search_menu_title = 2131887010;
    public static final int status_bar_notification_info_overflow = 2131887050;
    public static final int txt_back = 2131887085;
    public static final int txt_processing = 2131887094;
}
