package app.resources2;

/**
 * Publishes int identifiers as public static final fields that other code reads by name; the class
 * has no methods and no instance state. Most fields are set where they are declared, which makes
 * them compile-time constants that the compiler copies into every class using them, so changing
 * one means recompiling those users. Twenty-two blank finals instead get their values in the
 * static block at the end, which runs once when the class is initialised. All values are distinct
 * and rise in declaration order, with screen the one exception.
 */
public final class ViewIds {
  /**
   * The upper-case names come first and carry the lowest values, 2131361802 to 2131361806, which
   * fits an ordering by character code, where capitals sort before small letters.
   */
  public static final int NO_DEBUG = 2131361802;
  
  public static final int SHOW_ALL = 2131361804;
  
  public static final int SHOW_PATH = 2131361805;
  
  public static final int SHOW_PROGRESS = 2131361806;
  
  public static final int accelerate = 2131361810;
  
  public static final int acceptto_confirm_pin_entry = 2131361811;
  
  public static final int acceptto_confirm_pin_title = 2131361812;
  
  public static final int acceptto_pin_cancel_button = 2131361813;
  
  public static final int acceptto_pin_confirm_button = 2131361814;
  
  public static final int acceptto_pin_entry = 2131361815;
  
  public static final int acceptto_pin_title = 2131361816;
  
  public static final int accessibility_action_clickable_span = 2131361817;
  
  /**
   * The 32 numbered custom-action ids run without gaps from 2131361818 to 2131361849, but in text
   * order of their suffixes, so _10 (2131361820) comes straight after _1 (2131361819); code that
   * finds the id for action n by adding n to the _0 value would get _10 for n = 2 instead of _2
   * (2131361830).
   */
  public static final int accessibility_custom_action_0 = 2131361818;
  
  public static final int accessibility_custom_action_1 = 2131361819;
  
  public static final int accessibility_custom_action_10 = 2131361820;
  
  public static final int accessibility_custom_action_11 = 2131361821;
  
  public static final int accessibility_custom_action_12 = 2131361822;
  
  public static final int accessibility_custom_action_13 = 2131361823;
  
  public static final int accessibility_custom_action_14 = 2131361824;
  
  public static final int accessibility_custom_action_15 = 2131361825;
  
  public static final int accessibility_custom_action_16 = 2131361826;
  
  public static final int accessibility_custom_action_17 = 2131361827;
  
  public static final int accessibility_custom_action_18 = 2131361828;
  
  public static final int accessibility_custom_action_19 = 2131361829;
  
  /**
   * _2 sits at 2131361830, after _19, because the suffixes run as text: 0, 1, 10 to 19, 2, 20 to
   * 29, 3, 30, 31, then 4 to 9.
   */
  public static final int accessibility_custom_action_2 = 2131361830;
  
  public static final int accessibility_custom_action_20 = 2131361831;
  
  public static final int accessibility_custom_action_21 = 2131361832;
  
  public static final int accessibility_custom_action_22 = 2131361833;
  
  public static final int accessibility_custom_action_23 = 2131361834;
  
  public static final int accessibility_custom_action_24 = 2131361835;
  
  public static final int accessibility_custom_action_25 = 2131361836;
  
  public static final int accessibility_custom_action_26 = 2131361837;
  
  public static final int accessibility_custom_action_27 = 2131361838;
  
  public static final int accessibility_custom_action_28 = 2131361839;
  
  public static final int accessibility_custom_action_29 = 2131361840;
  
  public static final int accessibility_custom_action_3 = 2131361841;
  
  public static final int accessibility_custom_action_30 = 2131361842;
  
  public static final int accessibility_custom_action_31 = 2131361843;
  
  public static final int accessibility_custom_action_4 = 2131361844;
  
  public static final int accessibility_custom_action_5 = 2131361845;
  
  public static final int accessibility_custom_action_6 = 2131361846;
  
  public static final int accessibility_custom_action_7 = 2131361847;
  
  public static final int accessibility_custom_action_8 = 2131361848;
  
  public static final int accessibility_custom_action_9 = 2131361849;
  
  public static final int action_bar = 2131361854;
  
  public static final int action_bar_activity_content = 2131361855;
  
  public static final int action_bar_container = 2131361856;
  
  public static final int action_bar_root = 2131361857;
  
  public static final int action_bar_spinner = 2131361858;
  
  public static final int action_bar_subtitle = 2131361859;
  
  public static final int action_bar_title = 2131361860;
  
  public static final int action_container = 2131361862;
  
  public static final int action_context_bar = 2131361863;
  
  /**
   * Blank final that gets 2131361874 from the static block; since it is not a compile-time
   * constant it cannot be a switch case label, and its value is read from this class at run time
   * instead of being copied into callers.
   */
  public static final int action_discover;
  
  public static final int action_divider = 2131361875;
  
  public static final int action_image = 2131361887;
  
  public static final int action_menu_divider = 2131361888;
  
  public static final int action_menu_presenter = 2131361889;
  
  public static final int action_mode_bar = 2131361890;
  
  public static final int action_mode_bar_stub = 2131361891;
  
  public static final int action_mode_close_button = 2131361892;
  
  public static final int action_registrations = 2131361903;
  
  /**
   * Left blank like action_discover and given 2131361906 at initialisation, which still keeps it
   * in numeric order between action_registrations (2131361903) and action_text (2131361911).
   */
  public static final int action_save_message;
  
  /**
   * Receives 2131361907, one above action_save_message, from the static block.
   */
  public static final int action_settings;
  
  public static final int action_text = 2131361911;
  
  public static final int actions = 2131361924;
  
  public static final int activity_chooser_view_content = 2131361925;
  
  public static final int activity_main = 2131361926;
  
  public static final int add = 2131361927;
  
  public static final int adjust_height = 2131361928;
  
  public static final int adjust_width = 2131361929;
  
  public static final int alertTitle = 2131361930;
  
  public static final int aligned = 2131361931;
  
  public static final int animateToEnd = 2131361935;
  
  public static final int animateToStart = 2131361936;
  
  public static final int asConfigured = 2131361940;
  
  public static final int async = 2131361941;
  
  public static final int auth_layout = 2131361942;
  
  /**
   * This field and auth_response_endpoint take 2131361943 and 2131361944 from the static block,
   * filling the run between auth_layout (2131361942) and auto (2131361945).
   */
  public static final int auth_request_endpoint;
  
  public static final int auth_response_endpoint;
  
  public static final int auto = 2131361945;
  
  public static final int autoComplete = 2131361946;
  
  public static final int autoCompleteToEnd = 2131361947;
  
  public static final int autoCompleteToStart = 2131361948;
  
  public static final int baseline = 2131361955;
  
  public static final int blocking = 2131361959;
  
  public static final int bottom = 2131361960;
  
  public static final int bounce = 2131361962;
  
  public static final int buttonPanel = 2131362046;
  
  public static final int cancel_button = 2131362050;
  
  public static final int center = 2131362051;
  
  public static final int chain = 2131362057;
  
  public static final int checkbox = 2131362061;
  
  public static final int checked = 2131362062;
  
  public static final int chronometer = 2131362063;
  
  public static final int consent_content = 2131362100;
  
  public static final int content = 2131362109;
  
  public static final int contentPanel = 2131362112;
  
  public static final int cos = 2131362115;
  
  public static final int custom = 2131362118;
  
  public static final int customPanel = 2131362119;
  
  public static final int dark = 2131362121;
  
  public static final int decelerate = 2131362125;
  
  public static final int decelerateAndComplete = 2131362126;
  
  public static final int decor_content_parent = 2131362127;
  
  public static final int default_activity_button = 2131362128;
  
  public static final int deltaRelative = 2131362129;
  
  /**
   * With dereg_request_endpoint it takes 2131362130 and 2131362131 at initialisation, between
   * deltaRelative (2131362129) and description_content (2131362132).
   */
  public static final int dereg_endpoint;
  
  public static final int dereg_request_endpoint;
  
  public static final int description_content = 2131362132;
  
  public static final int description_label = 2131362133;
  
  public static final int description_value = 2131362134;
  
  public static final int dialog_button = 2131362140;
  
  public static final int dragDown = 2131362148;
  
  public static final int dragEnd = 2131362149;
  
  public static final int dragLeft = 2131362150;
  
  public static final int dragRight = 2131362151;
  
  public static final int dragStart = 2131362152;
  
  public static final int dragUp = 2131362153;
  
  public static final int easeIn = 2131362156;
  
  public static final int easeInOut = 2131362157;
  
  public static final int easeOut = 2131362158;
  
  /**
   * Set to 2131362165 in the static block; because it is read at run time, an equality test
   * against it works, but a switch over these ids cannot list it as a case.
   */
  public static final int editFilename;
  
  public static final int edit_query = 2131362173;
  
  public static final int end = 2131362177;
  
  public static final int expand_activities_button = 2131362187;
  
  public static final int expanded_menu = 2131362188;
  
  public static final int fingerprint_container = 2131362215;
  
  public static final int fingerprint_description = 2131362216;
  
  public static final int fingerprint_icon = 2131362218;
  
  public static final int fingerprint_status = 2131362219;
  
  public static final int flip = 2131362227;
  
  public static final int forever = 2131362229;
  
  public static final int gone = 2131362236;
  
  public static final int group_divider = 2131362239;
  
  public static final int guideline = 2131362241;
  
  public static final int home = 2131362272;
  
  public static final int honorRequest = 2131362274;
  
  public static final int icon = 2131362279;
  
  public static final int icon_group = 2131362280;
  
  public static final int icon_only = 2131362281;
  
  public static final int icons_container = 2131362282;
  
  public static final int ignore = 2131362284;
  
  public static final int ignoreRequest = 2131362285;
  
  public static final int image = 2131362286;
  
  public static final int image_button_auth_request = 2131362322;
  
  public static final int image_button_back_home = 2131362323;
  
  public static final int image_button_dereg = 2131362324;
  
  /**
   * Gets 2131362325, filling the slot between image_button_dereg (2131362324) and
   * image_button_refresh (2131362326).
   */
  public static final int image_button_pin_auth_request;
  
  public static final int image_button_refresh = 2131362326;
  
  public static final int image_button_reg_request = 2131362327;
  
  public static final int image_separator_1 = 2131362329;
  
  public static final int image_separator_2 = 2131362330;
  
  public static final int image_view = 2131362331;
  
  public static final int info = 2131362338;
  
  public static final int invisible = 2131362343;
  
  public static final int italic = 2131362345;
  
  /**
   * Blank final assigned 2131362350, after italic (2131362345) and before jumpToEnd (2131362367).
   */
  public static final int iv_acceptto;
  
  public static final int jumpToEnd = 2131362367;
  
  public static final int jumpToStart = 2131362368;
  
  public static final int layout = 2131362388;
  
  public static final int left = 2131362466;
  
  public static final int light = 2131362469;
  
  public static final int line1 = 2131362470;
  
  public static final int line3 = 2131362471;
  
  public static final int linear = 2131362472;
  
  public static final int linearLayout = 2131362473;
  
  public static final int linear_layout_3 = 2131362477;
  
  public static final int listMode = 2131362478;
  
  public static final int list_item = 2131362479;
  
  /**
   * Takes 2131362480 at initialisation, one above list_item (2131362479).
   */
  public static final int list_view;
  
  public static final int logo_image_view = 2131362498;
  
  public static final int message = 2131362527;
  
  public static final int middle = 2131362531;
  
  public static final int motion_base = 2131362540;
  
  public static final int multiply = 2131362564;
  
  public static final int none = 2131362580;
  
  public static final int normal = 2131362581;
  
  public static final int notification_background = 2131362582;
  
  public static final int notification_main_column = 2131362583;
  
  public static final int notification_main_column_container = 2131362584;
  
  public static final int off = 2131362585;
  
  public static final int on = 2131362586;
  
  public static final int op_layout = 2131362593;
  
  public static final int op_title = 2131362594;
  
  /**
   * Takes 2131362595 from the static block, right after op_title (2131362594).
   */
  public static final int op_view;
  
  public static final int packed = 2131362612;
  
  public static final int parent = 2131362616;
  
  public static final int parentPanel = 2131362617;
  
  public static final int parentRelative = 2131362618;
  
  public static final int path = 2131362621;
  
  public static final int pathRelative = 2131362622;
  
  public static final int percent = 2131362626;
  
  public static final int pin_fragment_container = 2131362629;
  
  /**
   * Assigned 2131362630, one above pin_fragment_container (2131362629).
   */
  public static final int pin_progress_bar;
  
  public static final int position = 2131362641;
  
  public static final int postLayout = 2131362643;
  
  public static final int progress_circular = 2131362651;
  
  public static final int progress_horizontal = 2131362652;
  
  public static final int radio = 2131362655;
  
  public static final int rectangles = 2131362658;
  
  /**
   * This field and reg_response_endpoint get 2131362663 and 2131362664 at initialisation, ahead of
   * reverseSawtooth (2131362668).
   */
  public static final int reg_request_endpoint;
  
  public static final int reg_response_endpoint;
  
  public static final int reverseSawtooth = 2131362668;
  
  public static final int right = 2131362669;
  
  public static final int right_icon = 2131362671;
  
  public static final int right_side = 2131362672;
  
  public static final int sawtooth = 2131362694;
  
  public static final int scrollIndicatorDown = 2131362698;
  
  public static final int scrollIndicatorUp = 2131362699;
  
  /**
   * scroll_view_1 further down (2131362703) follows this one in value, in line with the underscore
   * having a higher character code than a capital V.
   */
  public static final int scrollView = 2131362700;
  
  /**
   * Declared after scrollView, yet its value 2131362696 lies between sawtooth (2131362694) and
   * scrollIndicatorDown (2131362698), so anything that relies on values rising in declaration
   * order breaks at this field.
   */
  public static final int screen = 2131362696;
  
  public static final int scroll_view_1 = 2131362703;
  
  public static final int search_badge = 2131362706;
  
  public static final int search_bar = 2131362707;
  
  public static final int search_button = 2131362708;
  
  public static final int search_close_btn = 2131362709;
  
  public static final int search_edit_frame = 2131362710;
  
  public static final int search_go_btn = 2131362711;
  
  public static final int search_mag_icon = 2131362712;
  
  public static final int search_plate = 2131362713;
  
  public static final int search_src_text = 2131362714;
  
  public static final int search_voice_btn = 2131362715;
  
  public static final int select_dialog_listview = 2131362717;
  
  /**
   * Receives 2131362721 in the static block; settings_msgs below receives 2131362723.
   */
  public static final int server;
  
  public static final int settings_msgs;
  
  public static final int shortcut = 2131362725;
  
  public static final int sin = 2131362729;
  
  public static final int spacer = 2131362740;
  
  public static final int spline = 2131362742;
  
  public static final int split_action_bar = 2131362743;
  
  public static final int spread = 2131362744;
  
  public static final int spread_inside = 2131362745;
  
  public static final int square = 2131362746;
  
  public static final int src_atop = 2131362748;
  
  public static final int src_in = 2131362749;
  
  public static final int src_over = 2131362750;
  
  public static final int standard = 2131362751;
  
  public static final int start = 2131362752;
  
  public static final int startHorizontal = 2131362753;
  
  public static final int startVertical = 2131362755;
  
  public static final int staticLayout = 2131362756;
  
  public static final int staticPostLayout = 2131362757;
  
  public static final int status_code_content = 2131362759;
  
  public static final int status_code_label = 2131362760;
  
  public static final int status_code_value = 2131362761;
  
  public static final int stop = 2131362762;
  
  public static final int submenuarrow = 2131362764;
  
  public static final int submit_area = 2131362765;
  
  public static final int tabMode = 2131362790;
  
  public static final int tag_accessibility_actions = 2131362791;
  
  public static final int tag_accessibility_clickable_spans = 2131362792;
  
  public static final int tag_accessibility_heading = 2131362793;
  
  public static final int tag_accessibility_pane_title = 2131362794;
  
  public static final int tag_screen_reader_focusable = 2131362798;
  
  public static final int tag_transition_group = 2131362800;
  
  public static final int tag_unhandled_key_event_manager = 2131362801;
  
  public static final int tag_unhandled_key_listeners = 2131362802;
  
  public static final int text = 2131362805;
  
  public static final int text2 = 2131362807;
  
  public static final int textSpacerNoButtons = 2131362865;
  
  public static final int textSpacerNoTitle = 2131362866;
  
  public static final int textView = 2131362887;
  
  public static final int text_auth_request_endpoint = 2131362901;
  
  public static final int text_auth_response_endpoint = 2131362902;
  
  public static final int text_authenticate_label = 2131362903;
  
  public static final int text_dereg_endpoint = 2131362905;
  
  public static final int text_dereg_label = 2131362906;
  
  public static final int text_dereg_request_endpoint = 2131362907;
  
  public static final int text_reg_request_endpoint = 2131362915;
  
  public static final int text_reg_response_endpoint = 2131362916;
  
  public static final int text_server = 2131362917;
  
  public static final int text_username = 2131362918;
  
  public static final int text_username_label = 2131362919;
  
  public static final int text_view_msg = 2131362922;
  
  /**
   * Gets 2131362923, filling the slot between text_view_msg (2131362922) and text_view_title
   * (2131362924).
   */
  public static final int text_view_operation;
  
  public static final int text_view_title = 2131362924;
  
  public static final int time = 2131362931;
  
  public static final int title = 2131362934;
  
  public static final int titleDividerNoCustom = 2131362935;
  
  public static final int title_template = 2131362937;
  
  public static final int top = 2131362944;
  
  public static final int topPanel = 2131362945;
  
  public static final int triangle = 2131362957;
  
  /**
   * Assigned 2131363023, just below unchecked (2131363024).
   */
  public static final int uaf_fragment_container;
  
  public static final int unchecked = 2131363024;
  
  public static final int uniform = 2131363025;
  
  public static final int up = 2131363027;
  
  /**
   * The six username fields hold consecutive values from 2131363032 to 2131363037; three of them
   * (this one, username_layout and username_view) are blank finals set in the static block, and
   * the other three are constants set here.
   */
  public static final int username;
  
  public static final int username_content = 2131363033;
  
  public static final int username_layout;
  
  public static final int username_title = 2131363035;
  
  public static final int username_value = 2131363036;
  
  public static final int username_view;
  
  public static final int visible = 2131363082;
  
  public static final int wide = 2131363088;
  
  public static final int wrap = 2131363094;
  
  /**
   * Holds the largest value in the class, 2131363095.
   */
  public static final int wrap_content = 2131363095;
  
  static {
    // Runs once, when the class is initialised; each of the twenty-two blank finals above must be
    // assigned exactly once here or the class fails to compile, and the order of these lines has
    // no effect because none of them reads another field.
    action_discover = 2131361874;
    action_save_message = 2131361906;
    action_settings = 2131361907;
    auth_request_endpoint = 2131361943;
    auth_response_endpoint = 2131361944;
    dereg_endpoint = 2131362130;
    dereg_request_endpoint = 2131362131;
    editFilename = 2131362165;
    image_button_pin_auth_request = 2131362325;
    iv_acceptto = 2131362350;
    list_view = 2131362480;
    op_view = 2131362595;
    pin_progress_bar = 2131362630;
    reg_request_endpoint = 2131362663;
    reg_response_endpoint = 2131362664;
    server = 2131362721;
    settings_msgs = 2131362723;
    text_view_operation = 2131362923;
    uaf_fragment_container = 2131363023;
    username = 2131363032;
    username_layout = 2131363034;
    // Last assignment, giving the final username field its value one above username_value
    // (2131363036).
    username_view = 2131363037;
  }
}
