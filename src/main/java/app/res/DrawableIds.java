/*
 * Maps drawable names to fixed int identifiers, held as public static final fields of a final
 * class with no methods. Other code reads a field by name to get its id; nothing here loads,
 * checks or changes a drawable. Most fields are constant expressions assigned where they are
 * declared. Thirty-three ic_ fields are declared blank and assigned once in the static
 * initializer, so their values come from class initialization and are not copied into callers at
 * compile time. Across both kinds, the values strictly rise in the same ASCII order as the field
 * names, so no two fields share a value.
 */
package app.res;

/**
 * Because the values are plain ints, the compiler cannot stop one of them being passed where an id
 * of another kind, or any other int, is expected; only the field name tells them apart.
 */
public final class DrawableIds {
    /**
     * The run from here to abc_vector_test has no gaps: 2131230761 up to 2131230839 is 79 values
     * for the 79 fields, so each abc_ entry is one more than the entry above it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;
    public static final int abc_action_bar_item_background_material = 2131230762;
    public static final int abc_btn_borderless_material = 2131230763;
    public static final int abc_btn_check_material = 2131230764;
    public static final int abc_btn_check_material_anim = 2131230765;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
    public static final int abc_btn_colored_material = 2131230768;
    public static final int abc_btn_default_mtrl_shape = 2131230769;
    public static final int abc_btn_radio_material = 2131230770;
    public static final int abc_btn_radio_material_anim = 2131230771;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
    public static final int abc_cab_background_internal_bg = 2131230776;
    public static final int abc_cab_background_top_material = 2131230777;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230778;
    public static final int abc_control_background_material = 2131230779;
    public static final int abc_dialog_material_background = 2131230780;
    public static final int abc_edit_text_material = 2131230781;
    public static final int abc_ic_ab_back_material = 2131230782;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
    public static final int abc_ic_clear_material = 2131230784;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;
    public static final int abc_ic_go_search_api_material = 2131230786;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;
    public static final int abc_ic_menu_overflow_material = 2131230789;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;
    public static final int abc_ic_search_api_material = 2131230793;
    public static final int abc_ic_voice_search_api_material = 2131230794;
    public static final int abc_item_background_holo_dark = 2131230795;
    public static final int abc_item_background_holo_light = 2131230796;
    public static final int abc_list_divider_material = 2131230797;
    public static final int abc_list_divider_mtrl_alpha = 2131230798;
    public static final int abc_list_focused_holo = 2131230799;
    public static final int abc_list_longpressed_holo = 2131230800;
    public static final int abc_list_pressed_holo_dark = 2131230801;
    public static final int abc_list_pressed_holo_light = 2131230802;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230803;
    public static final int abc_list_selector_background_transition_holo_light = 2131230804;
    public static final int abc_list_selector_disabled_holo_dark = 2131230805;
    public static final int abc_list_selector_disabled_holo_light = 2131230806;
    public static final int abc_list_selector_holo_dark = 2131230807;
    public static final int abc_list_selector_holo_light = 2131230808;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230809;
    public static final int abc_popup_background_mtrl_mult = 2131230810;
    public static final int abc_ratingbar_indicator_material = 2131230811;
    public static final int abc_ratingbar_material = 2131230812;
    public static final int abc_ratingbar_small_material = 2131230813;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230818;
    public static final int abc_seekbar_thumb_material = 2131230819;
    public static final int abc_seekbar_tick_mark_material = 2131230820;
    public static final int abc_seekbar_track_material = 2131230821;
    public static final int abc_spinner_mtrl_am_alpha = 2131230822;
    public static final int abc_spinner_textfield_background_material = 2131230823;
    public static final int abc_star_black_48dp = 2131230824;
    public static final int abc_star_half_black_48dp = 2131230825;
    public static final int abc_switch_thumb_material = 2131230826;
    public static final int abc_switch_track_mtrl_alpha = 2131230827;
    public static final int abc_tab_indicator_material = 2131230828;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
    public static final int abc_text_cursor_material = 2131230830;
    public static final int abc_text_select_handle_left_mtrl = 2131230831;
    public static final int abc_text_select_handle_middle_mtrl = 2131230832;
    public static final int abc_text_select_handle_right_mtrl = 2131230833;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230834;
    public static final int abc_textfield_default_mtrl_alpha = 2131230835;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_material = 2131230838;
    public static final int abc_vector_test = 2131230839;
    /**
     * Here the sequence jumps from 2131230839 to 2131230855, so neighbouring names need not have
     * neighbouring values; each id must be read by its name, never worked out by adding an offset
     * to another id.
     */
    public static final int avd_hide_password = 2131230855;
    public static final int avd_show_password = 2131230856;
    public static final int bg_bottom_sheet_dialog_fragment = 2131230873;
    /**
     * States and transitions sit side by side because each transition name sorts right after the
     * state it starts from: checked is 2131230884, checked-to-unchecked 2131230885, unchecked
     * 2131230886 and unchecked-to-checked 2131230887.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230884;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230885;
    public static final int btn_checkbox_unchecked_mtrl = 2131230886;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230887;
    public static final int btn_primary_surface_border5 = 2131230894;
    public static final int btn_primary_surface_border5_dark = 2131230895;
    public static final int btn_radio_off_mtrl = 2131230896;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230897;
    public static final int btn_radio_on_mtrl = 2131230898;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230899;
    public static final int btn_red_border5 = 2131230900;
    public static final int button_green_border5 = 2131230905;
    public static final int circle_top_red = 2131230936;
    /**
     * circle_top_red (2131230936) comes before this field because top_ sorts ahead of totp, and
     * 2131230937 is skipped between them.
     */
    public static final int circle_totp_locked = 2131230938;
    public static final int circle_totp_unlocked = 2131230939;
    /**
     * The design_ fields run from 2131231014 to 2131231018, five values for five fields.
     */
    public static final int design_fab_background = 2131231014;
    public static final int design_ic_visibility = 2131231015;
    public static final int design_ic_visibility_off = 2131231016;
    public static final int design_password_eye = 2131231017;
    public static final int design_snackbar_background = 2131231018;
    /**
     * Blank final: it is declared without a value and gets one in the static block below. Unlike
     * ic_account_bug, it is not a constant expression, so javac does not copy its value into other
     * classes, and it cannot serve as a case label in a switch. Renumbering it in the static block
     * takes effect without recompiling the classes that read it, but renumbering an inline field
     * needs those classes rebuilt.
     */
    public static final int ic_acceptto_dashboard;
    public static final int ic_account_bug = 2131231076;
    public static final int ic_account_jpmc = 2131231077;
    public static final int ic_account_management;
    public static final int ic_account_server = 2131231083;
    public static final int ic_add_black_24dp = 2131231087;
    public static final int ic_arculix_logo = 2131231092;
    public static final int ic_arrow_drop_down_24 = 2131231094;
    public static final int ic_arrow_right = 2131231097;
    /**
     * Between the inline ic_arrow_right (2131231097) and ic_call_answer (2131231108) lie two blank
     * finals, this one at 2131231100 and ic_azure at 2131231102, so the two kinds of field
     * interleave freely by name.
     */
    public static final int ic_auth_log;
    public static final int ic_azure;
    public static final int ic_call_answer = 2131231108;
    public static final int ic_call_answer_low = 2131231109;
    public static final int ic_call_answer_video = 2131231110;
    public static final int ic_call_answer_video_low = 2131231111;
    /**
     * Although it is assigned in the static block, its value 2131231112 falls between
     * ic_call_answer_video_low at 2131231111 and ic_call_decline at 2131231113, so both kinds of
     * field share one ordered sequence.
     */
    public static final int ic_call_center;
    public static final int ic_call_decline = 2131231113;
    public static final int ic_call_decline_low = 2131231114;
    public static final int ic_clock_black_24dp = 2131231123;
    public static final int ic_confluence;
    public static final int ic_cont_auth_log;
    public static final int ic_cp_mac;
    public static final int ic_cp_others;
    public static final int ic_cp_windows;
    public static final int ic_edit_black_24dp = 2131231143;
    public static final int ic_fido_pending = 2131231152;
    public static final int ic_generic_authentication;
    public static final int ic_generic_log = 2131231161;
    public static final int ic_github;
    public static final int ic_gmail;
    public static final int ic_grafana;
    /**
     * The values 2131231169, 2131231170 and 2131231172 skip 2131231171, another gap that rules out
     * stepping from one id to the next.
     */
    public static final int ic_hid_app_access;
    public static final int ic_hid_door_access;
    public static final int ic_hid_setup;
    public static final int ic_jira;
    public static final int ic_keyboard_black_24dp = 2131231181;
    public static final int ic_lockpad_asterisk = 2131231192;
    public static final int ic_lockpad_locked = 2131231193;
    public static final int ic_lockpad_unlocked = 2131231194;
    public static final int ic_mfa_mark = 2131231204;
    public static final int ic_migrated;
    public static final int ic_mtrl_checked_circle = 2131231212;
    public static final int ic_mtrl_chip_checked_black = 2131231213;
    public static final int ic_mtrl_chip_checked_circle = 2131231214;
    public static final int ic_mtrl_chip_close_circle = 2131231215;
    public static final int ic_office;
    public static final int ic_okta;
    public static final int ic_pair_qr;
    public static final int ic_pair_url;
    public static final int ic_passcode_log;
    public static final int ic_pinfo_log;
    public static final int ic_qrcode = 2131231232;
    public static final int ic_radius;
    public static final int ic_remote_desktop;
    public static final int ic_remove_black_24dp = 2131231236;
    public static final int ic_saml;
    public static final int ic_supervisor_log;
    public static final int ic_unlock_workstation_shortcut = 2131231255;
    public static final int ic_wauna_vpn;
    public static final int ic_wnm_mark = 2131231267;
    public static final int ic_wordpress;
    public static final int ic_wrench = 2131231271;
    public static final int ic_zendesk;
    public static final int ic_zoom;
    /**
     * img_splash at 2131231295 is followed by material_cursor_drawable at 2131231345, a jump of
     * 50.
     */
    public static final int img_splash = 2131231295;
    /**
     * The material_ group runs without gaps from 2131231345 to 2131231354, ten values for ten
     * fields. The later mtrl_ group steps from mtrl_ic_cancel (2131231385) to mtrl_ic_error
     * (2131231389), so even within one prefix the step can be more than one.
     */
    public static final int material_cursor_drawable = 2131231345;
    public static final int material_ic_calendar_black_24dp = 2131231346;
    public static final int material_ic_clear_black_24dp = 2131231347;
    public static final int material_ic_edit_black_24dp = 2131231348;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231349;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231350;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231351;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231352;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231353;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231354;
    public static final int mtrl_dialog_background = 2131231381;
    public static final int mtrl_dropdown_arrow = 2131231382;
    public static final int mtrl_ic_arrow_drop_down = 2131231383;
    public static final int mtrl_ic_arrow_drop_up = 2131231384;
    public static final int mtrl_ic_cancel = 2131231385;
    public static final int mtrl_ic_error = 2131231389;
    public static final int mtrl_navigation_bar_item_background = 2131231391;
    public static final int mtrl_popupmenu_background = 2131231392;
    public static final int mtrl_tabs_default_indicator = 2131231406;
    public static final int navigation_empty_icon = 2131231414;
    /**
     * The twelve notification_ fields and notify_panel_notification_icon_bg fill 2131231422
     * through 2131231434 with no gap, and notify_ sorts last because y follows i.
     */
    public static final int notification_action_background = 2131231422;
    public static final int notification_bg = 2131231423;
    public static final int notification_bg_low = 2131231424;
    public static final int notification_bg_low_normal = 2131231425;
    public static final int notification_bg_low_pressed = 2131231426;
    public static final int notification_bg_normal = 2131231427;
    public static final int notification_bg_normal_pressed = 2131231428;
    public static final int notification_icon_background = 2131231429;
    public static final int notification_oversize_large_icon_bg = 2131231430;
    public static final int notification_template_icon_bg = 2131231431;
    public static final int notification_template_icon_low_bg = 2131231432;
    public static final int notification_tile_bg = 2131231433;
    public static final int notify_panel_notification_icon_bg = 2131231434;
    public static final int shape_dark_container_progress_bar = 2131231488;
    public static final int shape_green_border5 = 2131231494;
    public static final int shape_green_border5_selected = 2131231495;
    public static final int shape_light_container_progress_bar = 2131231496;
    /**
     * Variant order follows name sorting, not pairing: border5 is 2131231512, _dark is 2131231513,
     * _dark_selected is 2131231514 and _selected is 2131231515. In the same way
     * shape_red_border5_selected is its base id plus two, because _disabled sorts between them, so
     * a selected id is not always the base id plus one.
     */
    public static final int shape_primary_surface_border5 = 2131231512;
    public static final int shape_primary_surface_border5_dark = 2131231513;
    public static final int shape_primary_surface_border5_dark_selected = 2131231514;
    public static final int shape_primary_surface_border5_selected = 2131231515;
    public static final int shape_red_border5 = 2131231525;
    public static final int shape_red_border5_disabled = 2131231526;
    public static final int shape_red_border5_selected = 2131231527;
    public static final int splash_main = 2131231546;
    public static final int test_level_drawable = 2131231554;
    public static final int tooltip_frame_dark = 2131231564;
    /**
     * At 2131231565 this is the highest value in the class.
     */
    public static final int tooltip_frame_light = 2131231565;

    static {
        // Runs once, when the class is initialized; the JVM does that on the first read of a field
        // here that is not a constant expression, and reading an inline field does not trigger it.
        // Each of the 33 blank finals must be assigned exactly once in this block, or the class
        // fails to compile.
        ic_acceptto_dashboard = 2131231074;
        ic_account_management = 2131231078;
        ic_auth_log = 2131231100;
        ic_azure = 2131231102;
        ic_call_center = 2131231112;
        ic_confluence = 2131231129;
        ic_cont_auth_log = 2131231130;
        ic_cp_mac = 2131231131;
        ic_cp_others = 2131231132;
        ic_cp_windows = 2131231133;
        ic_generic_authentication = 2131231160;
        ic_github = 2131231162;
        ic_gmail = 2131231163;
        ic_grafana = 2131231164;
        ic_hid_app_access = 2131231169;
        ic_hid_door_access = 2131231170;
        ic_hid_setup = 2131231172;
        ic_jira = 2131231178;
        ic_migrated = 2131231207;
        ic_office = 2131231217;
        ic_okta = 2131231219;
        ic_pair_qr = 2131231221;
        ic_pair_url = 2131231222;
        ic_passcode_log = 2131231224;
        ic_pinfo_log = 2131231228;
        ic_radius = 2131231233;
        ic_remote_desktop = 2131231235;
        ic_saml = 2131231239;
        ic_supervisor_log = 2131231249;
        ic_wauna_vpn = 2131231266;
        ic_wordpress = 2131231268;
        ic_zendesk = 2131231272;
        // The assignments follow declaration order, from ic_acceptto_dashboard up to this one; at
        // 2131231273 it is the highest value set in this block.
        ic_zoom = 2131231273;
    }
}
