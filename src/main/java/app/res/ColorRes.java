/*
 * Holds named int constants, one per color name, for code that refers to colors by number. Each
 * field is public static final with a literal value, so the Java compiler copies the value into
 * every class that reads it; a change here reaches those classes only when they are recompiled.
 * Fields are declared in text order of their names, and their values strictly increase in that
 * same order, so no two names share a number.
 */
package app.res;

/**
 * Final and without instance members, it serves only as a holder for the constants below.
 */
public final class ColorRes {
    /**
     * From here through accent_material_light the 26 values are consecutive, 2131034118 to
     * 2131034143.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131034118;
    public static final int abc_background_cache_hint_selector_material_light = 2131034119;
    public static final int abc_btn_colored_borderless_text_material = 2131034120;
    public static final int abc_btn_colored_text_material = 2131034121;
    public static final int abc_color_highlight_material = 2131034122;
    public static final int abc_hint_foreground_material_dark = 2131034123;
    public static final int abc_hint_foreground_material_light = 2131034124;
    public static final int abc_input_method_navigation_guard = 2131034125;
    public static final int abc_primary_text_disable_only_material_dark = 2131034126;
    public static final int abc_primary_text_disable_only_material_light = 2131034127;
    public static final int abc_primary_text_material_dark = 2131034128;
    public static final int abc_primary_text_material_light = 2131034129;
    public static final int abc_search_url_text = 2131034130;
    public static final int abc_search_url_text_normal = 2131034131;
    public static final int abc_search_url_text_pressed = 2131034132;
    public static final int abc_search_url_text_selected = 2131034133;
    public static final int abc_secondary_text_material_dark = 2131034134;
    public static final int abc_secondary_text_material_light = 2131034135;
    public static final int abc_tint_btn_checkable = 2131034136;
    public static final int abc_tint_default = 2131034137;
    public static final int abc_tint_edittext = 2131034138;
    public static final int abc_tint_seek_thumb = 2131034139;
    public static final int abc_tint_spinner = 2131034140;
    public static final int abc_tint_switch_track = 2131034141;
    public static final int accent_material_dark = 2131034142;
    public static final int accent_material_light = 2131034143;
    /**
     * 2131034144 is skipped before this field, so the values are unique but not contiguous, and
     * code must not reach a neighboring constant by adding 1.
     */
    public static final int background_floating_material_dark = 2131034145;
    public static final int background_floating_material_light = 2131034146;
    public static final int background_material_dark = 2131034147;
    public static final int background_material_light = 2131034148;
    /**
     * black is 2131034149 and blue is 2131034151, so one more value is skipped between them.
     */
    public static final int black = 2131034149;
    public static final int blue = 2131034151;
    /**
     * Each _dark and _light pair in the class, these included, sits on two adjacent values with
     * dark first, e.g. 2131034154 and 2131034155 here.
     */
    public static final int bright_foreground_disabled_material_dark = 2131034154;
    public static final int bright_foreground_disabled_material_light = 2131034155;
    public static final int bright_foreground_inverse_material_dark = 2131034156;
    public static final int bright_foreground_inverse_material_light = 2131034157;
    public static final int bright_foreground_material_dark = 2131034158;
    public static final int bright_foreground_material_light = 2131034159;
    public static final int button_material_dark = 2131034165;
    public static final int button_material_light = 2131034166;
    /**
     * The four cornflower_blue names take consecutive values, 2131034200 to 2131034203.
     */
    public static final int cornflower_blue_light_40 = 2131034200;
    public static final int cornflower_blue_two = 2131034201;
    public static final int cornflower_blue_two_24 = 2131034202;
    public static final int cornflower_blue_two_dark = 2131034203;
    public static final int dark_gray = 2131034205;
    public static final int dark_grey_two = 2131034206;
    public static final int dark_mint = 2131034207;
    /**
     * The next field, design_error, jumps from 2131034208 to 2131034236, a gap of 28.
     */
    public static final int design_bottom_navigation_shadow_color = 2131034208;
    public static final int design_error = 2131034236;
    public static final int design_fab_shadow_end_color = 2131034237;
    public static final int design_fab_shadow_mid_color = 2131034238;
    public static final int design_fab_shadow_start_color = 2131034239;
    /**
     * The four design_fab_stroke names run on consecutive values from 2131034240 to 2131034243.
     */
    public static final int design_fab_stroke_end_inner_color = 2131034240;
    public static final int design_fab_stroke_end_outer_color = 2131034241;
    public static final int design_fab_stroke_top_inner_color = 2131034242;
    public static final int design_fab_stroke_top_outer_color = 2131034243;
    public static final int design_snackbar_background_color = 2131034245;
    public static final int dialog_date_text = 2131034246;
    public static final int dialog_divider = 2131034247;
    public static final int dialog_message_text = 2131034248;
    public static final int dialog_title_text = 2131034249;
    public static final int dialog_unread_bubble = 2131034250;
    public static final int dialog_unread_text = 2131034251;
    public static final int dim_foreground_disabled_material_dark = 2131034254;
    public static final int dim_foreground_disabled_material_light = 2131034255;
    public static final int dim_foreground_material_dark = 2131034256;
    public static final int dim_foreground_material_light = 2131034257;
    public static final int foreground_material_dark = 2131034264;
    public static final int foreground_material_light = 2131034265;
    public static final int gray = 2131034266;
    public static final int highlighted_text_material_dark = 2131034274;
    public static final int highlighted_text_material_light = 2131034275;
    /**
     * The blue_grey and deep_teal values step by 2 (2131034300, 302, 304, 306, 308), while
     * material_grey_100 through material_grey_900 run consecutively from 2131034309 to 2131034315.
     */
    public static final int material_blue_grey_800 = 2131034300;
    public static final int material_blue_grey_900 = 2131034302;
    public static final int material_blue_grey_950 = 2131034304;
    public static final int material_deep_teal_200 = 2131034306;
    public static final int material_deep_teal_500 = 2131034308;
    public static final int material_grey_100 = 2131034309;
    public static final int material_grey_300 = 2131034310;
    /**
     * material_grey_50 falls between 300 and 600 because names are sorted as text, not by number,
     * and its value 2131034311 follows that position.
     */
    public static final int material_grey_50 = 2131034311;
    public static final int material_grey_600 = 2131034312;
    public static final int material_grey_800 = 2131034313;
    public static final int material_grey_850 = 2131034314;
    public static final int material_grey_900 = 2131034315;
    /**
     * The value jumps from 2131034315 to 2131034642 here, a gap of 327 and the widest in the
     * class.
     */
    public static final int notification_action_color_filter = 2131034642;
    public static final int notification_icon_bg_color = 2131034643;
    public static final int notification_material_background_media_default_color = 2131034644;
    public static final int primary_dark_material_dark = 2131034647;
    public static final int primary_dark_material_light = 2131034648;
    public static final int primary_material_dark = 2131034649;
    public static final int primary_material_light = 2131034650;
    public static final int primary_text_default_material_dark = 2131034651;
    public static final int primary_text_default_material_light = 2131034652;
    public static final int primary_text_disabled_material_dark = 2131034653;
    public static final int primary_text_disabled_material_light = 2131034654;
    public static final int ripple_material_dark = 2131034657;
    public static final int ripple_material_light = 2131034658;
    public static final int secondary_text_default_material_dark = 2131034659;
    public static final int secondary_text_default_material_light = 2131034660;
    public static final int secondary_text_disabled_material_dark = 2131034661;
    public static final int secondary_text_disabled_material_light = 2131034662;
    public static final int switch_thumb_disabled_material_dark = 2131034666;
    public static final int switch_thumb_disabled_material_light = 2131034667;
    public static final int switch_thumb_material_dark = 2131034668;
    public static final int switch_thumb_material_light = 2131034669;
    public static final int switch_thumb_normal_material_dark = 2131034670;
    public static final int switch_thumb_normal_material_light = 2131034671;
    public static final int tooltip_background_dark = 2131034680;
    public static final int tooltip_background_light = 2131034681;
    /**
     * transparent at 2131034684 is followed by warm_grey at 2131034703, a gap of 19.
     */
    public static final int transparent = 2131034684;
    public static final int warm_grey = 2131034703;
    public static final int warm_grey_four = 2131034704;
    public static final int warm_grey_three = 2131034705;
    public static final int warm_grey_two = 2131034706;
    /**
     * The white names end the class; white_two at 2131034715 is the highest value, and white_five
     * comes before white_four because of text order.
     */
    public static final int white = 2131034708;
    /**
     * With no underscore before its digits, white60 sorts right after white and before every
     * white_ name.
     */
    public static final int white60 = 2131034709;
    public static final int white_five = 2131034711;
    public static final int white_four = 2131034712;
    public static final int white_three = 2131034713;
    public static final int white_two = 2131034715;
}
