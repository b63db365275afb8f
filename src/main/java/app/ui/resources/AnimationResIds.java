/*
 * Maps names to int values through public static final fields of a final class, with no methods,
 * no state and no order of calls. Each initializer is a compile-time constant, so javac copies the
 * number into every class that reads the field, and an edited value reaches those classes only
 * after they are recompiled.
 */
package app.ui.resources;

public final class AnimationResIds {
    /**
     * Values rise strictly from top to bottom, so each is distinct within the class; the first
     * three run 2130837509 to 2130837511, and the list then jumps by seven to 2130837518.
     */
    public static final int design_appbar_state_list_animator = 2130837509;
    public static final int design_fab_hide_motion_spec = 2130837510;
    public static final int design_fab_show_motion_spec = 2130837511;
    /**
     * From here to the last field the values are consecutive, 2130837518 through 2130837540, so 23
     * fields cover exactly 23 numbers.
     */
    public static final int linear_indeterminate_line1_head_interpolator = 2130837518;
    public static final int linear_indeterminate_line1_tail_interpolator = 2130837519;
    public static final int linear_indeterminate_line2_head_interpolator = 2130837520;
    public static final int linear_indeterminate_line2_tail_interpolator = 2130837521;
    public static final int m3_btn_elevated_btn_state_list_anim = 2130837522;
    public static final int m3_btn_state_list_anim = 2130837523;
    public static final int m3_card_elevated_state_list_anim = 2130837524;
    public static final int m3_card_state_list_anim = 2130837525;
    public static final int m3_chip_state_list_anim = 2130837526;
    public static final int m3_elevated_chip_state_list_anim = 2130837527;
    public static final int mtrl_btn_state_list_anim = 2130837528;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837529;
    public static final int mtrl_card_state_list_anim = 2130837530;
    public static final int mtrl_chip_state_list_anim = 2130837531;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837532;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837533;
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837534;
    public static final int mtrl_extended_fab_show_motion_spec = 2130837535;
    public static final int mtrl_extended_fab_state_list_animator = 2130837536;
    public static final int mtrl_fab_hide_motion_spec = 2130837537;
    public static final int mtrl_fab_show_motion_spec = 2130837538;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837539;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837540;
}
