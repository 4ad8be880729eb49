/*
 * Holds integer identifiers for drawable resources as public static final int fields, one per
 * name, for use with Android resource lookups such as Resources.getDrawable or
 * ContextCompat.getDrawable. There are no methods, no mutable state and no initialization, so
 * callers need no particular order of use. Every value is distinct, and the values rise strictly
 * from the first field to the last. That order matches the alphabetical order of the names.
 * Several families of names, such as numbered frames and dark/light pairs, sit in runs of
 * consecutive numbers.
 */
package android.support.v7.mediarouter;

/**
 * Every field is a compile-time constant: a static final primitive with a literal initializer. The
 * Java compiler therefore copies each value into every class that reads it instead of reading it
 * at run time. If a number here changes but a reading class is not recompiled, that class keeps
 * the old value. The class is final, so it cannot be extended. It declares no constructor, so Java
 * supplies a public no-argument one, although an instance would carry nothing.
 */
public final class R$drawable {
    /**
     * The entries from here through abc_vector_test form one unbroken run from 2131230726 to
     * 2131230809. That is 84 names, and each value is exactly one more than the value on the line
     * above. The class itself enforces no such spacing; it is only how the listed literals fall.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    /**
     * Numbered suffixes such as _000 and _015 come in pairs. Because no other name sorts between
     * them, their values are adjacent: 2131230730 and 2131230731 here, and 2131230735 and
     * 2131230736 for the radio pair below.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    /**
     * The switch pair uses five-digit suffixes, _00001 and _00012, rather than the three-digit
     * ones above. Their values, 2131230737 and 2131230738, are still adjacent and continue the
     * same run.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    /**
     * The icon names from here to abc_ic_voice_search_api_material are ordered purely by spelling.
     * For example, the star icons at 16dp, 36dp and 48dp sort before the half-star icons, so the
     * full and half variants of one size are not neighbours: star 16dp is 2131230757 while
     * half-star 16dp is 2131230760.
     */
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    /**
     * In each holo dark/light pair, "dark" sorts before "light", so the dark entry always takes
     * the lower of two adjacent values. For example, abc_item_background_holo_dark is 2131230764
     * and the light one is 2131230765. The same holds for each pressed, disabled and selector pair
     * below.
     */
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    /**
     * The numbering jumps here from 2131230809 to 2131230946, so the fields do not cover one
     * continuous range. The number of fields cannot be found by subtraction: 2131231531 minus
     * 2131230726 is 805, giving 806 possible values, yet the class declares 295 fields.
     */
    public static final int ic_audiotrack_dark = 2131230946;
    public static final int ic_audiotrack_light = 2131230947;
    public static final int ic_dialog_close_dark = 2131230961;
    public static final int ic_dialog_close_light = 2131230962;
    /**
     * The collapse frames run from 00 to 15, making sixteen entries with no theme suffix. Frame n
     * has the value 2131230965 + n, so frame 07 is 2131230965 + 7 = 2131230972, as listed. The
     * last frame, 2131230980, is followed directly by the first expand frame.
     */
    public static final int ic_group_collapse_00 = 2131230965;
    public static final int ic_group_collapse_01 = 2131230966;
    public static final int ic_group_collapse_02 = 2131230967;
    public static final int ic_group_collapse_03 = 2131230968;
    public static final int ic_group_collapse_04 = 2131230969;
    public static final int ic_group_collapse_05 = 2131230970;
    public static final int ic_group_collapse_06 = 2131230971;
    public static final int ic_group_collapse_07 = 2131230972;
    public static final int ic_group_collapse_08 = 2131230973;
    public static final int ic_group_collapse_09 = 2131230974;
    public static final int ic_group_collapse_10 = 2131230975;
    public static final int ic_group_collapse_11 = 2131230976;
    public static final int ic_group_collapse_12 = 2131230977;
    public static final int ic_group_collapse_13 = 2131230978;
    public static final int ic_group_collapse_14 = 2131230979;
    public static final int ic_group_collapse_15 = 2131230980;
    /**
     * The expand frames use the same single-step layout, starting one past the last collapse
     * frame. Frame n is 2131230981 + n, so frame 15 is 2131230981 + 15 = 2131230996. Together the
     * two sequences occupy 32 consecutive values.
     */
    public static final int ic_group_expand_00 = 2131230981;
    public static final int ic_group_expand_01 = 2131230982;
    public static final int ic_group_expand_02 = 2131230983;
    public static final int ic_group_expand_03 = 2131230984;
    public static final int ic_group_expand_04 = 2131230985;
    public static final int ic_group_expand_05 = 2131230986;
    public static final int ic_group_expand_06 = 2131230987;
    public static final int ic_group_expand_07 = 2131230988;
    public static final int ic_group_expand_08 = 2131230989;
    public static final int ic_group_expand_09 = 2131230990;
    public static final int ic_group_expand_10 = 2131230991;
    public static final int ic_group_expand_11 = 2131230992;
    public static final int ic_group_expand_12 = 2131230993;
    public static final int ic_group_expand_13 = 2131230994;
    public static final int ic_group_expand_14 = 2131230995;
    public static final int ic_group_expand_15 = 2131230996;
    /**
     * The media controls sort as pause, play, stop, each with dark before light. This gives six
     * consecutive values, 2131230999 to 2131231004; for example, play dark is 2131231001 and play
     * light is 2131231002.
     */
    public static final int ic_media_pause_dark = 2131230999;
    public static final int ic_media_pause_light = 2131231000;
    public static final int ic_media_play_dark = 2131231001;
    public static final int ic_media_play_light = 2131231002;
    public static final int ic_media_stop_dark = 2131231003;
    public static final int ic_media_stop_light = 2131231004;
    /**
     * The connected frames run from 00 to 30, which is 31 frames, each with a dark and a light
     * entry. That gives 62 consecutive values, 2131231022 to 2131231083. Frame n dark is
     * 2131231022 + 2n, and frame n light is one more. Frame 12 dark works out to 2131231022 + 24 =
     * 2131231046, and its light entry is 2131231047, both as listed.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231022;
    public static final int ic_mr_button_connected_00_light = 2131231023;
    public static final int ic_mr_button_connected_01_dark = 2131231024;
    public static final int ic_mr_button_connected_01_light = 2131231025;
    public static final int ic_mr_button_connected_02_dark = 2131231026;
    public static final int ic_mr_button_connected_02_light = 2131231027;
    public static final int ic_mr_button_connected_03_dark = 2131231028;
    public static final int ic_mr_button_connected_03_light = 2131231029;
    public static final int ic_mr_button_connected_04_dark = 2131231030;
    public static final int ic_mr_button_connected_04_light = 2131231031;
    public static final int ic_mr_button_connected_05_dark = 2131231032;
    public static final int ic_mr_button_connected_05_light = 2131231033;
    public static final int ic_mr_button_connected_06_dark = 2131231034;
    public static final int ic_mr_button_connected_06_light = 2131231035;
    public static final int ic_mr_button_connected_07_dark = 2131231036;
    public static final int ic_mr_button_connected_07_light = 2131231037;
    public static final int ic_mr_button_connected_08_dark = 2131231038;
    public static final int ic_mr_button_connected_08_light = 2131231039;
    public static final int ic_mr_button_connected_09_dark = 2131231040;
    public static final int ic_mr_button_connected_09_light = 2131231041;
    public static final int ic_mr_button_connected_10_dark = 2131231042;
    public static final int ic_mr_button_connected_10_light = 2131231043;
    public static final int ic_mr_button_connected_11_dark = 2131231044;
    public static final int ic_mr_button_connected_11_light = 2131231045;
    public static final int ic_mr_button_connected_12_dark = 2131231046;
    public static final int ic_mr_button_connected_12_light = 2131231047;
    public static final int ic_mr_button_connected_13_dark = 2131231048;
    public static final int ic_mr_button_connected_13_light = 2131231049;
    public static final int ic_mr_button_connected_14_dark = 2131231050;
    public static final int ic_mr_button_connected_14_light = 2131231051;
    public static final int ic_mr_button_connected_15_dark = 2131231052;
    public static final int ic_mr_button_connected_15_light = 2131231053;
    public static final int ic_mr_button_connected_16_dark = 2131231054;
    public static final int ic_mr_button_connected_16_light = 2131231055;
    public static final int ic_mr_button_connected_17_dark = 2131231056;
    public static final int ic_mr_button_connected_17_light = 2131231057;
    public static final int ic_mr_button_connected_18_dark = 2131231058;
    public static final int ic_mr_button_connected_18_light = 2131231059;
    public static final int ic_mr_button_connected_19_dark = 2131231060;
    public static final int ic_mr_button_connected_19_light = 2131231061;
    public static final int ic_mr_button_connected_20_dark = 2131231062;
    public static final int ic_mr_button_connected_20_light = 2131231063;
    public static final int ic_mr_button_connected_21_dark = 2131231064;
    public static final int ic_mr_button_connected_21_light = 2131231065;
    public static final int ic_mr_button_connected_22_dark = 2131231066;
    public static final int ic_mr_button_connected_22_light = 2131231067;
    public static final int ic_mr_button_connected_23_dark = 2131231068;
    public static final int ic_mr_button_connected_23_light = 2131231069;
    public static final int ic_mr_button_connected_24_dark = 2131231070;
    public static final int ic_mr_button_connected_24_light = 2131231071;
    public static final int ic_mr_button_connected_25_dark = 2131231072;
    public static final int ic_mr_button_connected_25_light = 2131231073;
    public static final int ic_mr_button_connected_26_dark = 2131231074;
    public static final int ic_mr_button_connected_26_light = 2131231075;
    public static final int ic_mr_button_connected_27_dark = 2131231076;
    public static final int ic_mr_button_connected_27_light = 2131231077;
    public static final int ic_mr_button_connected_28_dark = 2131231078;
    public static final int ic_mr_button_connected_28_light = 2131231079;
    public static final int ic_mr_button_connected_29_dark = 2131231080;
    public static final int ic_mr_button_connected_29_light = 2131231081;
    public static final int ic_mr_button_connected_30_dark = 2131231082;
    public static final int ic_mr_button_connected_30_light = 2131231083;
    /**
     * The connecting frames continue straight after the last connected frame and use the same
     * two-values-per-frame layout. Frame n dark is 2131231084 + 2n, so frame 30 dark is 2131231084
     * + 60 = 2131231144 and its light entry is 2131231145. Both animated families together span
     * 124 consecutive values.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231084;
    public static final int ic_mr_button_connecting_00_light = 2131231085;
    public static final int ic_mr_button_connecting_01_dark = 2131231086;
    public static final int ic_mr_button_connecting_01_light = 2131231087;
    public static final int ic_mr_button_connecting_02_dark = 2131231088;
    public static final int ic_mr_button_connecting_02_light = 2131231089;
    public static final int ic_mr_button_connecting_03_dark = 2131231090;
    public static final int ic_mr_button_connecting_03_light = 2131231091;
    public static final int ic_mr_button_connecting_04_dark = 2131231092;
    public static final int ic_mr_button_connecting_04_light = 2131231093;
    public static final int ic_mr_button_connecting_05_dark = 2131231094;
    public static final int ic_mr_button_connecting_05_light = 2131231095;
    public static final int ic_mr_button_connecting_06_dark = 2131231096;
    public static final int ic_mr_button_connecting_06_light = 2131231097;
    public static final int ic_mr_button_connecting_07_dark = 2131231098;
    public static final int ic_mr_button_connecting_07_light = 2131231099;
    public static final int ic_mr_button_connecting_08_dark = 2131231100;
    public static final int ic_mr_button_connecting_08_light = 2131231101;
    public static final int ic_mr_button_connecting_09_dark = 2131231102;
    public static final int ic_mr_button_connecting_09_light = 2131231103;
    public static final int ic_mr_button_connecting_10_dark = 2131231104;
    public static final int ic_mr_button_connecting_10_light = 2131231105;
    public static final int ic_mr_button_connecting_11_dark = 2131231106;
    public static final int ic_mr_button_connecting_11_light = 2131231107;
    public static final int ic_mr_button_connecting_12_dark = 2131231108;
    public static final int ic_mr_button_connecting_12_light = 2131231109;
    public static final int ic_mr_button_connecting_13_dark = 2131231110;
    public static final int ic_mr_button_connecting_13_light = 2131231111;
    public static final int ic_mr_button_connecting_14_dark = 2131231112;
    public static final int ic_mr_button_connecting_14_light = 2131231113;
    public static final int ic_mr_button_connecting_15_dark = 2131231114;
    public static final int ic_mr_button_connecting_15_light = 2131231115;
    public static final int ic_mr_button_connecting_16_dark = 2131231116;
    public static final int ic_mr_button_connecting_16_light = 2131231117;
    public static final int ic_mr_button_connecting_17_dark = 2131231118;
    public static final int ic_mr_button_connecting_17_light = 2131231119;
    public static final int ic_mr_button_connecting_18_dark = 2131231120;
    public static final int ic_mr_button_connecting_18_light = 2131231121;
    public static final int ic_mr_button_connecting_19_dark = 2131231122;
    public static final int ic_mr_button_connecting_19_light = 2131231123;
    public static final int ic_mr_button_connecting_20_dark = 2131231124;
    public static final int ic_mr_button_connecting_20_light = 2131231125;
    public static final int ic_mr_button_connecting_21_dark = 2131231126;
    public static final int ic_mr_button_connecting_21_light = 2131231127;
    public static final int ic_mr_button_connecting_22_dark = 2131231128;
    public static final int ic_mr_button_connecting_22_light = 2131231129;
    public static final int ic_mr_button_connecting_23_dark = 2131231130;
    public static final int ic_mr_button_connecting_23_light = 2131231131;
    public static final int ic_mr_button_connecting_24_dark = 2131231132;
    public static final int ic_mr_button_connecting_24_light = 2131231133;
    public static final int ic_mr_button_connecting_25_dark = 2131231134;
    public static final int ic_mr_button_connecting_25_light = 2131231135;
    public static final int ic_mr_button_connecting_26_dark = 2131231136;
    public static final int ic_mr_button_connecting_26_light = 2131231137;
    public static final int ic_mr_button_connecting_27_dark = 2131231138;
    public static final int ic_mr_button_connecting_27_light = 2131231139;
    public static final int ic_mr_button_connecting_28_dark = 2131231140;
    public static final int ic_mr_button_connecting_28_light = 2131231141;
    public static final int ic_mr_button_connecting_29_dark = 2131231142;
    public static final int ic_mr_button_connecting_29_light = 2131231143;
    public static final int ic_mr_button_connecting_30_dark = 2131231144;
    public static final int ic_mr_button_connecting_30_light = 2131231145;
    /**
     * Right after the frame sequences come the disabled and disconnected dark/light pairs. The
     * single ic_mr_button_grey follows with no theme variant. These five entries take 2131231146
     * to 2131231150.
     */
    public static final int ic_mr_button_disabled_dark = 2131231146;
    public static final int ic_mr_button_disabled_light = 2131231147;
    public static final int ic_mr_button_disconnected_dark = 2131231148;
    public static final int ic_mr_button_disconnected_light = 2131231149;
    public static final int ic_mr_button_grey = 2131231150;
    /**
     * Here alphabetical order interleaves the themes. The order runs speaker_dark,
     * speaker_group_dark, speaker_group_light, speaker_light, so a base name's dark and light
     * entries are not always neighbours. speaker_dark is 2131231180 and speaker_light is
     * 2131231183, three apart, while the tv pair below is adjacent.
     */
    public static final int ic_vol_type_speaker_dark = 2131231180;
    public static final int ic_vol_type_speaker_group_dark = 2131231181;
    public static final int ic_vol_type_speaker_group_light = 2131231182;
    public static final int ic_vol_type_speaker_light = 2131231183;
    public static final int ic_vol_type_tv_dark = 2131231184;
    public static final int ic_vol_type_tv_light = 2131231185;
    /**
     * The mr_ entries form one unbroken run of twenty values, 2131231194 to 2131231213. Every
     * themed pair is adjacent with dark first. The exceptions are mr_group_collapse and
     * mr_group_expand, which have no dark or light variant and sit between the dialog entries and
     * the media entries.
     */
    public static final int mr_button_connected_dark = 2131231194;
    public static final int mr_button_connected_light = 2131231195;
    public static final int mr_button_connecting_dark = 2131231196;
    public static final int mr_button_connecting_light = 2131231197;
    public static final int mr_button_dark = 2131231198;
    public static final int mr_button_light = 2131231199;
    public static final int mr_dialog_close_dark = 2131231200;
    public static final int mr_dialog_close_light = 2131231201;
    public static final int mr_dialog_material_background_dark = 2131231202;
    public static final int mr_dialog_material_background_light = 2131231203;
    public static final int mr_group_collapse = 2131231204;
    public static final int mr_group_expand = 2131231205;
    public static final int mr_media_pause_dark = 2131231206;
    public static final int mr_media_pause_light = 2131231207;
    public static final int mr_media_play_dark = 2131231208;
    public static final int mr_media_play_light = 2131231209;
    public static final int mr_media_stop_dark = 2131231210;
    public static final int mr_media_stop_light = 2131231211;
    public static final int mr_vol_type_audiotrack_dark = 2131231212;
    public static final int mr_vol_type_audiotrack_light = 2131231213;
    /**
     * The notification backgrounds take 2131231219 to 2131231225. The next listed value,
     * notification_icon_background, is 2131231228, so two values in between belong to no field of
     * this class. Within the run, names with a _pressed suffix sort right after their base names.
     */
    public static final int notification_action_background = 2131231219;
    public static final int notification_bg = 2131231220;
    public static final int notification_bg_low = 2131231221;
    public static final int notification_bg_low_normal = 2131231222;
    public static final int notification_bg_low_pressed = 2131231223;
    public static final int notification_bg_normal = 2131231224;
    public static final int notification_bg_normal_pressed = 2131231225;
    public static final int notification_icon_background = 2131231228;
    public static final int notification_template_icon_bg = 2131231229;
    public static final int notification_template_icon_low_bg = 2131231230;
    public static final int notification_tile_bg = 2131231231;
    public static final int notify_panel_notification_icon_bg = 2131231232;
    /**
     * The tooltip pair holds the two largest values in the class, 2131231530 and 2131231531. They
     * sit 298 values above notify_panel_notification_icon_bg (2131231232), the widest jump between
     * neighbouring fields here. Dark still comes before light.
     */
    public static final int tooltip_frame_dark = 2131231530;
    public static final int tooltip_frame_light = 2131231531;
}
