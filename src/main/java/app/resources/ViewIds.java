/*
 * Gathers the int ids of views as static final constants, one per name, with no methods and no
 * state. Each value is a constant expression, so the compiler copies it into every class that
 * reads it and it can serve as a switch case label; a value edited here reaches callers only once
 * they are recompiled. Every value in the class is distinct. From Button06 to the end, names
 * appear in ASCII order, upper case before lower case, and the values rise strictly in that same
 * order, so the place where a name sorts also shows where its value falls.
 */
package app.resources;

/** Resource ids of views. */
public final class ViewIds {
    /**
     * ColorHueView, 2131296265, is the one constant whose position breaks the rising order: its
     * value lies between Button16 (2131296261) and RelativeLayout1 (2131296275), which is also
     * where its name falls in ASCII order, so both orders would put it after Button16.
     */
    public static final int ColorHueView = 2131296265;
    /**
     * Button06, Button11 and Button16 take the consecutive values 2131296259 to 2131296261 and,
     * starting with a capital letter, sort ahead of every lower case name such as button03, whose
     * value 2131296415 is far higher.
     */
    public static final int Button06 = 2131296259;
    public static final int Button11 = 2131296260;
    public static final int Button16 = 2131296261;
    /**
     * RelativeLayout1 at 2131296275 is followed by action_bar at 2131296318, a gap of 43, so the
     * values do not form one unbroken run and no id can be found from another by counting
     * declarations.
     */
    public static final int RelativeLayout1 = 2131296275;
    /**
     * The action_bar names run from 2131296318 to 2131296326 with no gap, nine names in ASCII
     * order, where a shorter name such as action_bar sorts ahead of its longer extensions like
     * action_bar_activity_content.
     */
    public static final int action_bar = 2131296318;
    public static final int action_bar_activity_content = 2131296319;
    public static final int action_bar_container = 2131296320;
    public static final int action_bar_root = 2131296321;
    public static final int action_bar_spinner = 2131296322;
    public static final int action_bar_subtitle = 2131296323;
    public static final int action_bar_title = 2131296324;
    public static final int action_container = 2131296325;
    public static final int action_context_bar = 2131296326;
    /**
     * From here the action_ names skip values: action_divider is 2131296330, four above
     * action_context_bar, and action_image at 2131296334 is four above that again.
     */
    public static final int action_divider = 2131296330;
    public static final int action_image = 2131296334;
    public static final int action_menu_divider = 2131296336;
    public static final int action_menu_presenter = 2131296337;
    public static final int action_mode_bar = 2131296338;
    public static final int action_mode_bar_stub = 2131296339;
    public static final int action_mode_close_button = 2131296340;
    public static final int action_select_all = 2131296347;
    public static final int action_text = 2131296355;
    public static final int action_toggle_full_caching = 2131296356;
    /**
     * actions comes after action_toggle_full_caching because the underscore (95) sorts before the
     * letter s (115) in ASCII.
     */
    public static final int actions = 2131296360;
    public static final int activity_chooser_view_content = 2131296361;
    /**
     * add and addButton take 2131296365 and 2131296366, the bare name first, as with every name
     * that is a prefix of another in this class.
     */
    public static final int add = 2131296365;
    public static final int addButton = 2131296366;
    public static final int alertTitle = 2131296372;
    public static final int applyButton = 2131296379;
    public static final int applyButtonFrag = 2131296380;
    public static final int applyColorPick = 2131296381;
    public static final int async = 2131296384;
    public static final int auto = 2131296385;
    public static final int basicEditor = 2131296388;
    public static final int blocking = 2131296393;
    /**
     * blueSeekBar and blueValue, 2131296394 and 2131296395, show the step kept by each XSeekBar
     * that has a matching XValue here: the Value id is the SeekBar id plus one, as with red
     * (2131297139, 2131297140) and yellow (2131297445, 2131297446).
     */
    public static final int blueSeekBar = 2131296394;
    public static final int blueValue = 2131296395;
    public static final int borderButton = 2131296396;
    public static final int bottom = 2131296397;
    public static final int bottom_panel = 2131296398;
    public static final int brightnessView = 2131296401;
    public static final int btnSelect = 2131296409;
    /**
     * button03 through button20 take the sixteen consecutive values 2131296415 to 2131296430;
     * button2 sits between button19 and button20 because in ASCII order the shorter name button2
     * comes before button20.
     */
    public static final int button03 = 2131296415;
    public static final int button04 = 2131296416;
    public static final int button05 = 2131296417;
    public static final int button07 = 2131296418;
    public static final int button08 = 2131296419;
    public static final int button09 = 2131296420;
    public static final int button10 = 2131296421;
    public static final int button12 = 2131296422;
    public static final int button13 = 2131296423;
    public static final int button14 = 2131296424;
    public static final int button15 = 2131296425;
    public static final int button17 = 2131296426;
    public static final int button18 = 2131296427;
    public static final int button19 = 2131296428;
    public static final int button2 = 2131296429;
    public static final int button20 = 2131296430;
    /**
     * buttonPanel follows button20 since the capital P (80) sorts above the digit 2 (50).
     */
    public static final int buttonPanel = 2131296432;
    public static final int bwfilterButton = 2131296434;
    public static final int cancel = 2131296435;
    public static final int cancelColorPick = 2131296436;
    /**
     * categorySelectedIndicator precedes category_panel_container because the capital S (83) sorts
     * before the underscore (95).
     */
    public static final int categorySelectedIndicator = 2131296440;
    public static final int category_panel_container = 2131296441;
    public static final int center = 2131296444;
    public static final int central_panel_container = 2131296447;
    /**
     * checkbox jumps to 2131296633 from the 2131296447 of central_panel_container, a gap of 186,
     * the widest jump between adjacent declarations in this class.
     */
    public static final int checkbox = 2131296633;
    public static final int chronometer = 2131296640;
    /**
     * colorBorderCornerSizeSeekBar pairs with colorBorderCornerValue one above it (2131296649,
     * 2131296650), and colorBorderSizeSeekBar with colorBorderSizeValue (2131296651, 2131296652);
     * the Value names here leave out the word Size yet keep the plus-one step.
     */
    public static final int colorBorderCornerSizeSeekBar = 2131296649;
    public static final int colorBorderCornerValue = 2131296650;
    public static final int colorBorderSizeSeekBar = 2131296651;
    public static final int colorBorderSizeValue = 2131296652;
    public static final int colorOpacityView = 2131296653;
    public static final int colorPicker = 2131296654;
    public static final int colorRectView = 2131296655;
    /**
     * The four color_border_menu_ names take 2131296656 to 2131296659 in a row and sort after
     * colorRectView because the underscore (95) is above every upper case letter.
     */
    public static final int color_border_menu_clear = 2131296656;
    public static final int color_border_menu_color = 2131296657;
    public static final int color_border_menu_corner_size = 2131296658;
    public static final int color_border_menu_size = 2131296659;
    /**
     * colorsButton follows the color_border_menu_ names since the letter s (115) sorts after the
     * underscore (95).
     */
    public static final int colorsButton = 2131296660;
    public static final int container = 2131296662;
    public static final int content = 2131296664;
    public static final int contentPanel = 2131296665;
    public static final int contrastButton = 2131296672;
    public static final int contrastSeekBar = 2131296673;
    public static final int contrastValue = 2131296674;
    public static final int controlArea = 2131296675;
    /**
     * controlName and controlName1 to controlName3 are consecutive, 2131296676 to 2131296679, the
     * bare name first since a prefix sorts before its extensions.
     */
    public static final int controlName = 2131296676;
    public static final int controlName1 = 2131296677;
    public static final int controlName2 = 2131296678;
    public static final int controlName3 = 2131296679;
    public static final int controlValue = 2131296680;
    public static final int controlValueSeekBar = 2131296681;
    public static final int controls = 2131296682;
    public static final int coordinator = 2131296683;
    public static final int cp_grid_button01 = 2131296684;
    public static final int cropUtilityButton = 2131296685;
    public static final int cropView = 2131296686;
    public static final int curvesButtonRGB = 2131296688;
    public static final int curvesUtilityButton = 2131296689;
    /**
     * The four curves_category_ names take 2131296690 to 2131296693, with rgb after red because
     * the shared prefix red is shorter.
     */
    public static final int curves_category_blue = 2131296690;
    public static final int curves_category_green = 2131296691;
    public static final int curves_category_red = 2131296692;
    public static final int curves_category_rgb = 2131296693;
    public static final int curves_popupmenu = 2131296694;
    public static final int custom = 2131296695;
    public static final int customPanel = 2131296696;
    public static final int customTitle = 2131296697;
    public static final int cyanSeekBar = 2131296699;
    public static final int cyanValue = 2131296700;
    public static final int decor_content_parent = 2131296702;
    public static final int default_activity_button = 2131296703;
    public static final int deleteUserPreset = 2131296704;
    public static final int design_bottom_sheet = 2131296707;
    public static final int design_menu_item_action_area = 2131296708;
    public static final int design_menu_item_action_area_stub = 2131296709;
    public static final int design_menu_item_text = 2131296710;
    public static final int design_navigation_view = 2131296711;
    public static final int done = 2131296720;
    public static final int downsampleButton = 2131296721;
    public static final int drawOnImageButton = 2131296722;
    public static final int drawUtilityButton = 2131296723;
    public static final int draw_category_clear = 2131296724;
    public static final int draw_category_color = 2131296725;
    public static final int draw_category_size = 2131296726;
    public static final int draw_category_style = 2131296727;
    /**
     * draw_color_button01 to draw_color_button06 take the six consecutive values 2131296728 to
     * 2131296733, and draw_color_popupbutton follows at 2131296734 since p (112) sorts after b
     * (98).
     */
    public static final int draw_color_button01 = 2131296728;
    public static final int draw_color_button02 = 2131296729;
    public static final int draw_color_button03 = 2131296730;
    public static final int draw_color_button04 = 2131296731;
    public static final int draw_color_button05 = 2131296732;
    public static final int draw_color_button06 = 2131296733;
    public static final int draw_color_popupbutton = 2131296734;
    public static final int edgeButton = 2131296736;
    public static final int editView = 2131296737;
    /**
     * edit_query falls between editView and editableHeight because the underscore (95) sorts after
     * the capital V (86) but before the lower case a (97).
     */
    public static final int edit_query = 2131296739;
    public static final int editableHeight = 2131296740;
    public static final int editableWidth = 2131296741;
    /**
     * editorChanSat through editor_vignette_saturation form one unbroken run of 26 values,
     * 2131296742 to 2131296767: eleven camel case editor names first, then seven editor_chan_sat_,
     * three editor_grad_ and five editor_vignette_ names.
     */
    public static final int editorChanSat = 2131296742;
    public static final int editorColorBorder = 2131296743;
    public static final int editorContainer = 2131296744;
    public static final int editorCrop = 2131296745;
    public static final int editorDraw = 2131296746;
    public static final int editorFlip = 2131296747;
    public static final int editorGrad = 2131296748;
    public static final int editorParametric = 2131296749;
    public static final int editorRedEye = 2131296750;
    public static final int editorRotate = 2131296751;
    public static final int editorStraighten = 2131296752;
    public static final int editor_chan_sat_blue = 2131296753;
    public static final int editor_chan_sat_cyan = 2131296754;
    public static final int editor_chan_sat_green = 2131296755;
    public static final int editor_chan_sat_magenta = 2131296756;
    public static final int editor_chan_sat_main = 2131296757;
    public static final int editor_chan_sat_red = 2131296758;
    public static final int editor_chan_sat_yellow = 2131296759;
    public static final int editor_grad_brightness = 2131296760;
    public static final int editor_grad_contrast = 2131296761;
    public static final int editor_grad_saturation = 2131296762;
    public static final int editor_vignette_contrast = 2131296763;
    public static final int editor_vignette_exposure = 2131296764;
    public static final int editor_vignette_falloff = 2131296765;
    public static final int editor_vignette_main = 2131296766;
    public static final int editor_vignette_saturation = 2131296767;
    public static final int end = 2131296769;
    public static final int estimadedSize = 2131296772;
    public static final int exifData = 2131296777;
    public static final int exifLabel = 2131296778;
    public static final int expand_activities_button = 2131296780;
    public static final int expanded_menu = 2131296781;
    public static final int exposureButton = 2131296782;
    /**
     * exposureSeekBar and exposureValue keep the plus-one step, 2131296783 and 2131296784, as
     * falloffSeekBar and falloffValue do at 2131296786 and 2131296787.
     */
    public static final int exposureSeekBar = 2131296783;
    public static final int exposureValue = 2131296784;
    public static final int falloffSeekBar = 2131296786;
    public static final int falloffValue = 2131296787;
    public static final int fill = 2131296788;
    public static final int filled = 2131296792;
    public static final int filtershow_cp_custom = 2131296794;
    public static final int fixed = 2131296796;
    public static final int forever = 2131296805;
    public static final int fxButton = 2131296809;
    public static final int geometryButton = 2131296810;
    public static final int ghost_view = 2131296811;
    /**
     * gradAddButton through group_divider run without a gap from 2131296818 to 2131296832; inside
     * it the brightness, contrast and saturation pairs each keep the plus-one step, with
     * gradDelButton and gradEditor between contrast and saturation.
     */
    public static final int gradAddButton = 2131296818;
    public static final int gradBrightnessSeekBar = 2131296819;
    public static final int gradBrightnessValue = 2131296820;
    public static final int gradContrastSeekBar = 2131296821;
    public static final int gradContrastValue = 2131296822;
    public static final int gradDelButton = 2131296823;
    public static final int gradEditor = 2131296824;
    public static final int gradSaturationSeekBar = 2131296825;
    public static final int gradSaturationValue = 2131296826;
    public static final int grad_category_brightness = 2131296827;
    public static final int grad_category_contrast = 2131296828;
    public static final int grad_category_saturation = 2131296829;
    public static final int greenSeekBar = 2131296830;
    public static final int greenValue = 2131296831;
    public static final int group_divider = 2131296832;
    public static final int grunge_popupmenu = 2131296834;
    public static final int highlightRecoveryButton = 2131296840;
    public static final int histogramView = 2131296842;
    public static final int historyPanel = 2131296843;
    public static final int home = 2131296848;
    public static final int hueButton = 2131296851;
    public static final int hueView = 2131296852;
    public static final int icon = 2131296854;
    public static final int icon_group = 2131296864;
    public static final int image = 2131296871;
    /**
     * image through imageZoom take the thirteen consecutive values 2131296871 to 2131296883, in
     * ASCII order of the part after image.
     */
    public static final int imageCurves = 2131296872;
    public static final int imageName = 2131296873;
    public static final int imageOnlyEditor = 2131296874;
    public static final int imageShow = 2131296875;
    public static final int imageSize = 2131296876;
    public static final int imageStateList = 2131296877;
    public static final int imageStatePanel = 2131296878;
    public static final int imageThumbnail = 2131296879;
    public static final int imageTinyPlanet = 2131296880;
    public static final int imageView = 2131296881;
    public static final int imageVignette = 2131296882;
    public static final int imageZoom = 2131296883;
    public static final int info = 2131296886;
    public static final int italic = 2131296889;
    public static final int item_touch_helper_previous_elevation = 2131296890;
    /**
     * kmeansButton at 2131296957 follows item_touch_helper_previous_elevation at 2131296890, a gap
     * of 67.
     */
    public static final int kmeansButton = 2131296957;
    public static final int labeled = 2131296958;
    public static final int largeLabel = 2131296959;
    public static final int left = 2131296965;
    public static final int leftActionButton = 2131296966;
    public static final int line1 = 2131296968;
    public static final int line3 = 2131296970;
    public static final int listColors = 2131296973;
    public static final int listItems = 2131296974;
    public static final int listMode = 2131296975;
    public static final int listStates = 2131296976;
    public static final int listStyles = 2131296977;
    public static final int list_item = 2131296978;
    public static final int loading = 2131296998;
    /**
     * magentaSeekBar and magentaValue keep the plus-one step at 2131297001 and 2131297002, and the
     * main names that follow run on to 2131297009, so mainSeekbar and mainValue (2131297004,
     * 2131297005) and mainVignetteSeekbar and mainVignetteValue (2131297007, 2131297008) keep it
     * too.
     */
    public static final int magentaSeekBar = 2131297001;
    public static final int magentaValue = 2131297002;
    public static final int mainPanel = 2131297003;
    public static final int mainSeekbar = 2131297004;
    public static final int mainValue = 2131297005;
    public static final int mainView = 2131297006;
    public static final int mainVignetteSeekbar = 2131297007;
    public static final int mainVignetteValue = 2131297008;
    public static final int main_panel_container = 2131297009;
    public static final int masked = 2131297011;
    public static final int message = 2131297016;
    public static final int mini = 2131297018;
    public static final int mtrl_child_content_container = 2131297036;
    public static final int mtrl_internal_children_alpha_tag = 2131297037;
    public static final int multiply = 2131297047;
    public static final int navigation_header_container = 2131297050;
    public static final int negativeButton = 2131297051;
    public static final int none = 2131297056;
    public static final int normal = 2131297057;
    /**
     * notification_main_column at 2131297063 sorts before notification_main_column_container at
     * 2131297064, but notification_background at 2131297061 leaves 2131297062 unused between them.
     */
    public static final int notification_background = 2131297061;
    public static final int notification_main_column = 2131297063;
    public static final int notification_main_column_container = 2131297064;
    public static final int ok = 2131297066;
    public static final int opacityView = 2131297069;
    public static final int operationsList = 2131297070;
    public static final int outline = 2131297071;
    public static final int panelAccessoryViewList = 2131297074;
    public static final int parallax = 2131297075;
    public static final int parentPanel = 2131297077;
    public static final int parent_matrix = 2131297078;
    public static final int pin = 2131297086;
    public static final int preview = 2131297092;
    public static final int primarySeekBar = 2131297095;
    public static final int progress_bar = 2131297098;
    public static final int progress_circular = 2131297102;
    public static final int progress_horizontal = 2131297103;
    public static final int qualitySeekBar = 2131297109;
    public static final int qualityTextView = 2131297110;
    public static final int radio = 2131297111;
    public static final int ratio_list = 2131297117;
    /**
     * redSeekBar, redValue and redoButton take 2131297139 to 2131297141; redoButton comes last
     * because the capital V (86) sorts before the lower case o (111).
     */
    public static final int redSeekBar = 2131297139;
    public static final int redValue = 2131297140;
    public static final int redoButton = 2131297141;
    public static final int resetOperationsButton = 2131297144;
    public static final int right = 2131297149;
    public static final int rightActionButton = 2131297150;
    public static final int right_icon = 2131297151;
    public static final int right_side = 2131297152;
    public static final int rowTextView = 2131297172;
    /**
     * saturationButton through save_non_transition_alpha take seven consecutive values, 2131297177
     * to 2131297183; save follows saturation since v (118) sorts after t (116).
     */
    public static final int saturationButton = 2131297177;
    public static final int saturationSeekBar = 2131297178;
    public static final int saturationValue = 2131297179;
    public static final int saturationView = 2131297180;
    public static final int saveButton = 2131297181;
    public static final int saveOperationsButton = 2131297182;
    public static final int save_non_transition_alpha = 2131297183;
    public static final int screen = 2131297193;
    public static final int scrollIndicatorDown = 2131297196;
    public static final int scrollIndicatorUp = 2131297197;
    public static final int scrollList = 2131297198;
    public static final int scrollView = 2131297199;
    public static final int scrollable = 2131297200;
    /**
     * The ten search_ names take 2131297201 to 2131297210 with no gap, in ASCII order of the part
     * after search_.
     */
    public static final int search_badge = 2131297201;
    public static final int search_bar = 2131297202;
    public static final int search_button = 2131297203;
    public static final int search_close_btn = 2131297204;
    public static final int search_edit_frame = 2131297205;
    public static final int search_go_btn = 2131297206;
    public static final int search_mag_icon = 2131297207;
    public static final int search_plate = 2131297208;
    public static final int search_src_text = 2131297209;
    public static final int search_voice_btn = 2131297210;
    /**
     * select_dialog_listview precedes selected because the underscore (95) sorts before the letter
     * e (101).
     */
    public static final int select_dialog_listview = 2131297215;
    public static final int selected = 2131297216;
    public static final int shadowRecoveryButton = 2131297217;
    public static final int sharpenButton = 2131297218;
    public static final int shortcut = 2131297219;
    public static final int sizeAcceptButton = 2131297224;
    public static final int sizeSeekBar = 2131297225;
    public static final int smallLabel = 2131297233;
    public static final int snackbar_action = 2131297234;
    public static final int snackbar_text = 2131297235;
    public static final int spacer = 2131297238;
    public static final int split_action_bar = 2131297241;
    public static final int src_atop = 2131297244;
    public static final int src_in = 2131297245;
    public static final int src_over = 2131297246;
    public static final int start = 2131297248;
    public static final int state_bar = 2131297249;
    public static final int state_panel_container = 2131297250;
    public static final int stretch = 2131297257;
    public static final int submenuarrow = 2131297258;
    public static final int submit_area = 2131297259;
    /**
     * tabMode precedes tableRow1 because the capital M (77) sorts before the lower case l (108);
     * tableRow1 to tableRow4 then take 2131297266 to 2131297269.
     */
    public static final int tabMode = 2131297264;
    public static final int tableRow1 = 2131297266;
    public static final int tableRow2 = 2131297267;
    public static final int tableRow3 = 2131297268;
    public static final int tableRow4 = 2131297269;
    public static final int tag_transition_group = 2131297275;
    public static final int tag_unhandled_key_event_manager = 2131297276;
    public static final int tag_unhandled_key_listeners = 2131297277;
    /**
     * text is 2131297280 and text2 is 2131297282, so 2131297281 is unused between them.
     */
    public static final int text = 2131297280;
    public static final int text2 = 2131297282;
    /**
     * textSpacerNoButtons and textSpacerNoTitle come before textView and textinput_counter because
     * upper case S and V sort before the lower case i.
     */
    public static final int textSpacerNoButtons = 2131297287;
    public static final int textSpacerNoTitle = 2131297288;
    public static final int textView = 2131297294;
    public static final int textView1 = 2131297295;
    public static final int textinput_counter = 2131297299;
    public static final int textinput_error = 2131297300;
    public static final int textinput_helper_text = 2131297301;
    public static final int thumbnail_tag = 2131297306;
    public static final int time = 2131297309;
    /**
     * tinyPlanetEditor precedes tinyplanetButton since the capital P (80) sorts before the lower
     * case p (112), so names that differ only in case are ordered by that letter.
     */
    public static final int tinyPlanetEditor = 2131297314;
    public static final int tinyplanetButton = 2131297315;
    public static final int title = 2131297318;
    public static final int titleDividerNoCustom = 2131297319;
    public static final int title_template = 2131297320;
    public static final int toggleVersionsPanel = 2131297322;
    public static final int toggle_state = 2131297323;
    public static final int toolbar = 2131297324;
    public static final int toolbar_title = 2131297327;
    /**
     * tools_icon follows toolbar_title because b (98) sorts before s (115) after the shared prefix
     * tool.
     */
    public static final int tools_icon = 2131297328;
    public static final int tools_icon_only = 2131297329;
    public static final int tools_title = 2131297330;
    public static final int top = 2131297331;
    public static final int topPanel = 2131297332;
    public static final int touch_outside = 2131297333;
    /**
     * The five transition_ names take 2131297334 to 2131297338, and undoButton jumps to
     * 2131297409, a gap of 71.
     */
    public static final int transition_current_scene = 2131297334;
    public static final int transition_layout_save = 2131297335;
    public static final int transition_position = 2131297336;
    public static final int transition_scene_layoutid_cache = 2131297337;
    public static final int transition_transform = 2131297338;
    public static final int undoButton = 2131297409;
    public static final int uniform = 2131297410;
    public static final int unlabeled = 2131297411;
    public static final int up = 2131297412;
    public static final int vibranceButton = 2131297415;
    public static final int view_offset_helper = 2131297424;
    public static final int viewpager = 2131297430;
    public static final int vignetteButton = 2131297431;
    public static final int vignetteEditor = 2131297432;
    /**
     * The four vignette_category_ names take 2131297433 to 2131297436, with vignette_category_mian
     * sorted between falloff and saturation by its own spelling.
     */
    public static final int vignette_category_contrast = 2131297433;
    public static final int vignette_category_falloff = 2131297434;
    public static final int vignette_category_mian = 2131297435;
    public static final int vignette_category_saturation = 2131297436;
    public static final int visible = 2131297437;
    public static final int wbalanceButton = 2131297439;
    public static final int wrap_content = 2131297443;
    /**
     * yellowSeekBar and yellowValue keep the plus-one step and hold the highest values in the
     * class, 2131297445 and 2131297446.
     */
    public static final int yellowSeekBar = 2131297445;
    public static final int yellowValue = 2131297446;
}
