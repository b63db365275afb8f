/*
 * Maps names to int values through public static final fields of a final class, with no methods,
 * no shared state and no order of use. Every initializer is a compile-time constant, so javac
 * inlines the number into each class that reads the field, and a value changed here reaches other
 * classes only once they are recompiled. Values ascend strictly from the first field to the last,
 * which makes every value in the class distinct. All of them lie between 2131231133 and
 * 2131233144, above the largest value in AnimationResIds, 2130837540, so the two classes share no
 * number.
 */
package app.ui.resources;

public final class DrawableResIds {
    /**
     * Fields from here through abc_spinner_textfield_background_material hold consecutive values,
     * 2131231133 to 2131231195, so 63 fields cover 63 numbers with no gap; keeping the strict
     * ascending order while editing is what keeps the values distinct.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131231133;
    public static final int abc_action_bar_item_background_material = 2131231134;
    public static final int abc_btn_borderless_material = 2131231135;
    public static final int abc_btn_check_material = 2131231136;
    public static final int abc_btn_check_material_anim = 2131231137;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131231138;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131231139;
    public static final int abc_btn_colored_material = 2131231140;
    public static final int abc_btn_default_mtrl_shape = 2131231141;
    public static final int abc_btn_radio_material = 2131231142;
    public static final int abc_btn_radio_material_anim = 2131231143;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131231144;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131231145;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231146;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231147;
    public static final int abc_cab_background_internal_bg = 2131231148;
    public static final int abc_cab_background_top_material = 2131231149;
    public static final int abc_cab_background_top_mtrl_alpha = 2131231150;
    public static final int abc_control_background_material = 2131231151;
    public static final int abc_dialog_material_background = 2131231152;
    public static final int abc_edit_text_material = 2131231153;
    public static final int abc_ic_ab_back_material = 2131231154;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131231155;
    public static final int abc_ic_clear_material = 2131231156;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231157;
    public static final int abc_ic_go_search_api_material = 2131231158;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231159;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131231160;
    public static final int abc_ic_menu_overflow_material = 2131231161;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231162;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231163;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131231164;
    public static final int abc_ic_search_api_material = 2131231165;
    public static final int abc_ic_voice_search_api_material = 2131231166;
    public static final int abc_item_background_holo_dark = 2131231167;
    public static final int abc_item_background_holo_light = 2131231168;
    public static final int abc_list_divider_material = 2131231169;
    public static final int abc_list_divider_mtrl_alpha = 2131231170;
    public static final int abc_list_focused_holo = 2131231171;
    public static final int abc_list_longpressed_holo = 2131231172;
    public static final int abc_list_pressed_holo_dark = 2131231173;
    public static final int abc_list_pressed_holo_light = 2131231174;
    public static final int abc_list_selector_background_transition_holo_dark = 2131231175;
    public static final int abc_list_selector_background_transition_holo_light = 2131231176;
    public static final int abc_list_selector_disabled_holo_dark = 2131231177;
    public static final int abc_list_selector_disabled_holo_light = 2131231178;
    public static final int abc_list_selector_holo_dark = 2131231179;
    public static final int abc_list_selector_holo_light = 2131231180;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131231181;
    public static final int abc_popup_background_mtrl_mult = 2131231182;
    public static final int abc_ratingbar_indicator_material = 2131231183;
    public static final int abc_ratingbar_material = 2131231184;
    public static final int abc_ratingbar_small_material = 2131231185;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131231186;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231187;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231188;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131231189;
    public static final int abc_scrubber_track_mtrl_alpha = 2131231190;
    public static final int abc_seekbar_thumb_material = 2131231191;
    public static final int abc_seekbar_tick_mark_material = 2131231192;
    public static final int abc_seekbar_track_material = 2131231193;
    public static final int abc_spinner_mtrl_am_alpha = 2131231194;
    public static final int abc_spinner_textfield_background_material = 2131231195;
    /**
     * The value jumps by three, from 2131231195 to 2131231198; no field in this class takes
     * 2131231196 or 2131231197, so a value cannot be worked out by counting lines from the top.
     */
    public static final int abc_switch_thumb_material = 2131231198;
    public static final int abc_switch_track_mtrl_alpha = 2131231199;
    public static final int abc_tab_indicator_material = 2131231200;
    public static final int abc_tab_indicator_mtrl_alpha = 2131231201;
    public static final int abc_text_cursor_material = 2131231202;
    /**
     * A gap of four follows abc_text_cursor_material at 2131231202, and the next run, 2131231206
     * through 2131231211, is consecutive for six fields.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131231206;
    public static final int abc_textfield_default_mtrl_alpha = 2131231207;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131231208;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131231209;
    public static final int abc_textfield_search_material = 2131231210;
    public static final int abc_vector_test = 2131231211;
    /**
     * These two fields sit on adjacent values, 2131231243 and 2131231244, after a jump of 32 above
     * abc_vector_test.
     */
    public static final int avd_hide_password = 2131231243;
    public static final int avd_show_password = 2131231244;
    /**
     * Four consecutive values, 2131231294 to 2131231297, alternate between a plain name and a name
     * ending in _animation.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231294;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231295;
    public static final int btn_checkbox_unchecked_mtrl = 2131231296;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231297;
    /**
     * After skipping 2131231298 and 2131231299, the btn_radio_ fields repeat the same four-value
     * layout at 2131231300 to 2131231303.
     */
    public static final int btn_radio_off_mtrl = 2131231300;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231301;
    public static final int btn_radio_on_mtrl = 2131231302;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231303;
    /**
     * Five consecutive values, 2131231427 to 2131231431, hold the design_ fields, starting 124
     * above btn_radio_on_to_off_mtrl_animation.
     */
    public static final int design_fab_background = 2131231427;
    public static final int design_ic_visibility = 2131231428;
    public static final int design_ic_visibility_off = 2131231429;
    public static final int design_password_eye = 2131231430;
    public static final int design_snackbar_background = 2131231431;
    /**
     * These two ic_ fields are far apart in value, 2131231804 and 2131232044, a difference of 240,
     * so similar names here do not imply neighbouring numbers.
     */
    public static final int ic_clock_black_24dp = 2131231804;
    public static final int ic_keyboard_black_24dp = 2131232044;
    /**
     * Three consecutive values, 2131232076 to 2131232078; the next group starts 178 higher at
     * 2131232256 and runs four fields to 2131232259.
     */
    public static final int ic_m3_chip_check = 2131232076;
    public static final int ic_m3_chip_checked_circle = 2131232077;
    public static final int ic_m3_chip_close = 2131232078;
    public static final int ic_mtrl_checked_circle = 2131232256;
    public static final int ic_mtrl_chip_checked_black = 2131232257;
    public static final int ic_mtrl_chip_checked_circle = 2131232258;
    public static final int ic_mtrl_chip_close_circle = 2131232259;
    /**
     * Eight consecutive values, 2131232671 to 2131232678, hold the m3_ fields, with the four
     * m3_tabs_ fields taking the last four.
     */
    public static final int m3_appbar_background = 2131232671;
    public static final int m3_popupmenu_background_overlay = 2131232672;
    public static final int m3_radiobutton_ripple = 2131232673;
    public static final int m3_selection_control_ripple = 2131232674;
    public static final int m3_tabs_background = 2131232675;
    public static final int m3_tabs_line_indicator = 2131232676;
    public static final int m3_tabs_rounded_line_indicator = 2131232677;
    public static final int m3_tabs_transparent_background = 2131232678;
    /**
     * Ten consecutive values, 2131232690 to 2131232699, cover the material_ fields, starting 12
     * above m3_tabs_transparent_background.
     */
    public static final int material_cursor_drawable = 2131232690;
    public static final int material_ic_calendar_black_24dp = 2131232691;
    public static final int material_ic_clear_black_24dp = 2131232692;
    public static final int material_ic_edit_black_24dp = 2131232693;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232694;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232695;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232696;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232697;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131232698;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131232699;
    /**
     * The mtrl_ fields here take ten consecutive values, 2131232732 to 2131232741, beginning 33
     * above the last material_ value.
     */
    public static final int mtrl_dialog_background = 2131232732;
    public static final int mtrl_dropdown_arrow = 2131232733;
    public static final int mtrl_ic_arrow_drop_down = 2131232734;
    public static final int mtrl_ic_arrow_drop_up = 2131232735;
    public static final int mtrl_ic_cancel = 2131232736;
    public static final int mtrl_ic_error = 2131232737;
    public static final int mtrl_navigation_bar_item_background = 2131232738;
    public static final int mtrl_popupmenu_background = 2131232739;
    public static final int mtrl_popupmenu_background_overlay = 2131232740;
    public static final int mtrl_tabs_default_indicator = 2131232741;
    /**
     * This field stands alone at 2131232748, seven above the last mtrl_ value and six below the
     * first notification_ value.
     */
    public static final int navigation_empty_icon = 2131232748;
    /**
     * Twelve consecutive values, 2131232754 to 2131232765, cover this group; the last field,
     * notify_panel_notification_icon_bg, breaks the name prefix but keeps the numbering unbroken.
     */
    public static final int notification_action_background = 2131232754;
    public static final int notification_bg = 2131232755;
    public static final int notification_bg_low = 2131232756;
    public static final int notification_bg_low_normal = 2131232757;
    public static final int notification_bg_low_pressed = 2131232758;
    public static final int notification_bg_normal = 2131232759;
    public static final int notification_bg_normal_pressed = 2131232760;
    public static final int notification_icon_background = 2131232761;
    public static final int notification_template_icon_bg = 2131232762;
    public static final int notification_template_icon_low_bg = 2131232763;
    public static final int notification_tile_bg = 2131232764;
    public static final int notify_panel_notification_icon_bg = 2131232765;
    /**
     * The final three fields hold the highest values: a jump of 370 to 2131233135, then a gap of
     * eight before the adjacent pair at 2131233143 and 2131233144, the largest value in the class.
     */
    public static final int test_custom_background = 2131233135;
    public static final int tooltip_frame_dark = 2131233143;
    public static final int tooltip_frame_light = 2131233144;
}
