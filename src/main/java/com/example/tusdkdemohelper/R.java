package com.example.tusdkdemohelper;

/**
 * Helper class. Automatically generated file.
 */
public final class R {
	private R() {}
	public static final class drawable {
		private drawable() {}
		public static final int btn_capture_frame = 0x7f0800db;
		public static final int btn_flash_off = 0x7f0800e0;
		public static final int btn_flash_on = 0x7f0800e1;
		public static final int btn_switch_camera = 0x7f0800ec;
		public static final int download_icon = 0x7f080175;
		public static final int forbid = 0x7f080239;
		public static final int green_quot = 0x7f0802d1;
		public static final int handler_normal = 0x7f0802d7;
		public static final int lsq_circle_point = 0x7f080406;
		public static final int lsq_ic_archeyebrow = 0x7f080407;
		public static final int lsq_ic_bigeyes_normal = 0x7f080408;
		public static final int lsq_ic_bigeyes_sel = 0x7f080409;
		public static final int lsq_ic_chin_nor = 0x7f08040a;
		public static final int lsq_ic_chin_sel = 0x7f08040b;
		public static final int lsq_ic_chinsize = 0x7f08040c;
		public static final int lsq_ic_eye_distance_nor = 0x7f08040d;
		public static final int lsq_ic_eye_distance_sel = 0x7f08040e;
		public static final int lsq_ic_eyeangle = 0x7f08040f;
		public static final int lsq_ic_eyebrow_normal = 0x7f080410;
		public static final int lsq_ic_eyebrow_sel = 0x7f080411;
		public static final int lsq_ic_eyecorner_nor = 0x7f080412;
		public static final int lsq_ic_eyecorner_sel = 0x7f080413;
		public static final int lsq_ic_eyedis = 0x7f080414;
		public static final int lsq_ic_eyesize = 0x7f080415;
		public static final int lsq_ic_face_monster_bignose = 0x7f080416;
		public static final int lsq_ic_face_monster_papaya = 0x7f080417;
		public static final int lsq_ic_face_monster_pie = 0x7f080418;
		public static final int lsq_ic_face_monster_smalleyes = 0x7f080419;
		public static final int lsq_ic_face_monster_snake = 0x7f08041a;
		public static final int lsq_ic_face_monster_square = 0x7f08041b;
		public static final int lsq_ic_face_monster_thicklips = 0x7f08041c;
		public static final int lsq_ic_facelifting_normal = 0x7f08041d;
		public static final int lsq_ic_facelifting_sel = 0x7f08041e;
		public static final int lsq_ic_jawsize = 0x7f08041f;
		public static final int lsq_ic_mouth_normal = 0x7f080420;
		public static final int lsq_ic_mouth_sel = 0x7f080421;
		public static final int lsq_ic_mouthwidth = 0x7f080422;
		public static final int lsq_ic_nix = 0x7f080423;
		public static final int lsq_ic_nosesize = 0x7f080424;
		public static final int lsq_ic_parameter = 0x7f080425;
		public static final int lsq_ic_reset = 0x7f080426;
		public static final int lsq_ic_reset_sel = 0x7f080427;
		public static final int lsq_ic_ruddy_norl = 0x7f080428;
		public static final int lsq_ic_ruddy_seel = 0x7f080429;
		public static final int lsq_ic_skin_extreme_nor = 0x7f08042a;
		public static final int lsq_ic_skin_extreme_sel = 0x7f08042b;
		public static final int lsq_ic_skin_precision_nor = 0x7f08042c;
		public static final int lsq_ic_skin_precision_sel = 0x7f08042d;
		public static final int lsq_ic_smoothing_norl = 0x7f08042e;
		public static final int lsq_ic_smoothing_sele = 0x7f08042f;
		public static final int lsq_ic_thinnose_nor = 0x7f080430;
		public static final int lsq_ic_thinnose_sel = 0x7f080431;
		public static final int lsq_ic_whitening_norl = 0x7f080432;
		public static final int lsq_ic_whitening_sele = 0x7f080433;
		public static final int lsq_loading_icon = 0x7f080436;
		public static final int lsq_sticker_del = 0x7f080439;
		public static final int lsq_style_default_btn_beauty_selected = 0x7f08043a;
		public static final int lsq_style_default_btn_beauty_unselected = 0x7f08043b;
		public static final int lsq_style_default_btn_filter_selected = 0x7f08043c;
		public static final int lsq_style_default_btn_filter_unselected = 0x7f08043d;
		public static final int lsq_style_default_btn_sticker_off = 0x7f08043e;
		public static final int lsq_video_ic_download = 0x7f08043f;
		public static final int lsq_video_ic_nix = 0x7f080440;
		public static final int mianju = 0x7f08044f;
		public static final int pink_line = 0x7f08053b;
		public static final int tail_watermark = 0x7f080617;
		public static final int tusdk_view_dubbing_roundcorner_none_bg = 0x7f080629;
		public static final int tusdk_view_filter_unselected_text_roundcorner = 0x7f08062a;
		public static final int tusdk_view_widget_beauty_select = 0x7f08062b;
		public static final int tusdk_view_widget_beauty_unselect = 0x7f08062c;
		public static final int tusdk_view_widget_filter_item_none = 0x7f08062d;
		public static final int tusdk_view_widget_filter_item_select = 0x7f08062e;
		public static final int tusdk_view_widget_seekbar_bottom_bg = 0x7f08062f;
		public static final int tusdk_view_widget_seekbar_drag = 0x7f080630;
		public static final int tusdk_view_widget_seekbar_top_bg = 0x7f080631;
	}
	public static final class id {
		private id() {}
		public static final int lsq_TabIndicator = 0x7f0904fd;
		public static final int lsq_beauty_bottom_view = 0x7f0904fe;
		public static final int lsq_beauty_config_view = 0x7f0904ff;
		public static final int lsq_beauty_level_image = 0x7f090500;
		public static final int lsq_beauty_level_text = 0x7f090501;
		public static final int lsq_beauty_name = 0x7f090502;
		public static final int lsq_beauty_recyclerView = 0x7f090503;
		public static final int lsq_beauty_wrap_layout = 0x7f090504;
		public static final int lsq_cancel_button = 0x7f090505;
		public static final int lsq_cartoon_recycler_view = 0x7f090506;
		public static final int lsq_cartoon_view = 0x7f090507;
		public static final int lsq_configWrap = 0x7f090509;
		public static final int lsq_effect_container_layout = 0x7f09050d;
		public static final int lsq_filterValueView = 0x7f09050e;
		public static final int lsq_filter_config_view = 0x7f09050f;
		public static final int lsq_filter_content = 0x7f090510;
		public static final int lsq_filter_group_bottom_view_wrap = 0x7f090511;
		public static final int lsq_filter_list_view = 0x7f090512;
		public static final int lsq_filter_parameter = 0x7f090513;
		public static final int lsq_image_layout = 0x7f090514;
		public static final int lsq_item_image = 0x7f090515;
		public static final int lsq_item_none = 0x7f090516;
		public static final int lsq_item_remove = 0x7f090517;
		public static final int lsq_item_state_image = 0x7f090518;
		public static final int lsq_item_title = 0x7f090519;
		public static final int lsq_item_wrap = 0x7f09051a;
		public static final int lsq_none_layout = 0x7f09051c;
		public static final int lsq_progress_image = 0x7f09051e;
		public static final int lsq_record_sticker_layout = 0x7f090520;
		public static final int lsq_reset_image = 0x7f090521;
		public static final int lsq_reset_name = 0x7f090522;
		public static final int lsq_ruddy_image = 0x7f090524;
		public static final int lsq_ruddy_name = 0x7f090525;
		public static final int lsq_seekBottomView = 0x7f090526;
		public static final int lsq_seekDrag = 0x7f090527;
		public static final int lsq_seekTopView = 0x7f090528;
		public static final int lsq_seekView = 0x7f090529;
		public static final int lsq_select_layout = 0x7f09052a;
		public static final int lsq_skin_beauty_image = 0x7f09052b;
		public static final int lsq_skin_beauty_name = 0x7f09052c;
		public static final int lsq_smoothing_image = 0x7f09052d;
		public static final int lsq_smoothing_name = 0x7f09052e;
		public static final int lsq_sticker_layout = 0x7f09052f;
		public static final int lsq_sticker_list_view = 0x7f090530;
		public static final int lsq_titleView = 0x7f090531;
		public static final int lsq_titleWrapView = 0x7f090532;
		public static final int lsq_viewPager = 0x7f090533;
		public static final int lsq_whitening_image = 0x7f090534;
		public static final int lsq_whitening_name = 0x7f090535;
	}
	public static final class layout {
		private layout() {}
		public static final int tusdk_beauty_wrap_layout = 0x7f0c030c;
		public static final int tusdk_cartoon_list_view = 0x7f0c030d;
		public static final int tusdk_filter_config_seekbar = 0x7f0c030e;
		public static final int tusdk_filter_config_view = 0x7f0c030f;
		public static final int tusdk_filter_list_config_view = 0x7f0c0310;
		public static final int tusdk_filter_recycler_item_view = 0x7f0c0311;
		public static final int tusdk_parent_wrap_layout = 0x7f0c0312;
		public static final int tusdk_record_beauty_wrap_layout = 0x7f0c0313;
		public static final int tusdk_record_sticker_layout = 0x7f0c0314;
		public static final int tusdk_recycler_beauty_item_layout = 0x7f0c0315;
		public static final int tusdk_recycler_skin_item_layout = 0x7f0c0316;
		public static final int tusdk_sticker_list_cell_view = 0x7f0c0317;
		public static final int tusdk_sticker_listview_layout = 0x7f0c0318;
		public static final int tusdk_widget_seekbar = 0x7f0c0319;
	}
	public static final class string {
		private string() {}
		public static final int app_name = 0x7f100066;
		public static final int lsq_beauty_skin = 0x7f100352;
		public static final int lsq_filter_Artistic_1 = 0x7f100353;
		public static final int lsq_filter_Beautiful_1 = 0x7f100354;
		public static final int lsq_filter_Elad_1 = 0x7f100356;
		public static final int lsq_filter_Elegant_1 = 0x7f100357;
		public static final int lsq_filter_Gloomy_1 = 0x7f100358;
		public static final int lsq_filter_Green_1 = 0x7f100359;
		public static final int lsq_filter_Instant_1 = 0x7f10035a;
		public static final int lsq_filter_Leica_1 = 0x7f10035b;
		public static final int lsq_filter_Normal = 0x7f100367;
		public static final int lsq_filter_Olympus_1 = 0x7f100368;
		public static final int lsq_filter_Qiushi_1 = 0x7f100369;
		public static final int lsq_filter_Relaxed_1 = 0x7f10036a;
		public static final int lsq_filter_SilentEra_1 = 0x7f10036b;
		public static final int lsq_filter_Vatican_1 = 0x7f10036c;
		public static final int lsq_filter_Winter_1 = 0x7f10036d;
		public static final int lsq_filter_chcomics_video = 0x7f10036e;
		public static final int lsq_filter_ink_video = 0x7f10036f;
		public static final int lsq_filter_jpcomics_video = 0x7f100370;
		public static final int lsq_filter_lightcolor_video = 0x7f100371;
		public static final int lsq_filter_monochrome_video = 0x7f100372;
		public static final int lsq_filter_nature_1 = 0x7f100373;
		public static final int lsq_filter_pink_1 = 0x7f100374;
		public static final int lsq_filter_ruddy_1 = 0x7f100375;
		public static final int lsq_filter_s1950_1 = 0x7f100376;
		public static final int lsq_filter_set_archeyebrow = 0x7f100377;
		public static final int lsq_filter_set_chinsize = 0x7f100378;
		public static final int lsq_filter_set_eyeangle = 0x7f100379;
		public static final int lsq_filter_set_eyedis = 0x7f10037a;
		public static final int lsq_filter_set_eyesize = 0x7f10037b;
		public static final int lsq_filter_set_jawsize = 0x7f10037c;
		public static final int lsq_filter_set_mixied = 0x7f10037d;
		public static final int lsq_filter_set_mouthwidth = 0x7f10037e;
		public static final int lsq_filter_set_nosesize = 0x7f10037f;
		public static final int lsq_filter_set_reset = 0x7f100380;
		public static final int lsq_filter_set_ruddy = 0x7f100381;
		public static final int lsq_filter_set_skin_extreme = 0x7f100382;
		public static final int lsq_filter_set_skin_precision = 0x7f100383;
		public static final int lsq_filter_set_smoothing = 0x7f100384;
		public static final int lsq_filter_set_whitening = 0x7f100386;
		public static final int lsq_filter_timber_1 = 0x7f100387;
		public static final int lsq_filter_uscomics_video = 0x7f100388;
		public static final int lsq_filter_whitening_1 = 0x7f100389;
		public static final int lsq_text = 0x7f10038a;
	}
	public static final class style {
		private style() {}
		public static final int lsq_record_filter_list_view = 0x7f1101f3;
		public static final int lsq_sticker_list_view = 0x7f1101f4;
	}
	public static final class color {
		private color() {}
		public static final int colorAccent = 0x7f06007a;
		public static final int colorPrimary = 0x7f06007b;
		public static final int colorPrimaryDark = 0x7f06007c;
		public static final int colorSpeedPanel = 0x7f06007d;
		public static final int colorTextBG = 0x7f06007e;
		public static final int colorWhite = 0x7f060080;
		public static final int effectBar1 = 0x7f0600d7;
		public static final int effectBar10 = 0x7f0600d8;
		public static final int effectBar11 = 0x7f0600d9;
		public static final int effectBar12 = 0x7f0600da;
		public static final int effectBar2 = 0x7f0600db;
		public static final int effectBar3 = 0x7f0600dc;
		public static final int effectBar4 = 0x7f0600dd;
		public static final int effectBar5 = 0x7f0600de;
		public static final int effectBar6 = 0x7f0600df;
		public static final int effectBar7 = 0x7f0600e0;
		public static final int effectBar8 = 0x7f0600e1;
		public static final int effectBar9 = 0x7f0600e2;
		public static final int frameSelectorBody = 0x7f0600f0;
		public static final int frameSelectorBorder = 0x7f0600f1;
		public static final int half_transparent_black = 0x7f060102;
		public static final int lsq_alpha_black_66 = 0x7f060130;
		public static final int lsq_alpha_black_B4 = 0x7f060131;
		public static final int lsq_alpha_black_CO = 0x7f060132;
		public static final int lsq_beauty_name_selector = 0x7f060133;
		public static final int lsq_clip_title_color = 0x7f060134;
		public static final int lsq_color_black = 0x7f060136;
		public static final int lsq_color_gray = 0x7f060137;
		public static final int lsq_color_orange = 0x7f060138;
		public static final int lsq_color_red = 0x7f060139;
		public static final int lsq_color_semitransparent = 0x7f06013a;
		public static final int lsq_color_transparent = 0x7f06013b;
		public static final int lsq_color_white = 0x7f06013c;
		public static final int lsq_dubbing_bg_color = 0x7f06013d;
		public static final int lsq_dubbing_record_selected_color = 0x7f06013e;
		public static final int lsq_dubbing_unselected_color = 0x7f06013f;
		public static final int lsq_filter_title_color = 0x7f060140;
		public static final int lsq_filter_title_default_color = 0x7f060141;
		public static final int lsq_seekbar_drag_color = 0x7f060142;
		public static final int lsq_seekbar_view_color = 0x7f060143;
		public static final int paint1 = 0x7f06017a;
		public static final int paint10 = 0x7f06017b;
		public static final int paint2 = 0x7f06017c;
		public static final int paint3 = 0x7f06017d;
		public static final int paint4 = 0x7f06017e;
		public static final int paint5 = 0x7f06017f;
		public static final int paint6 = 0x7f060180;
		public static final int paint7 = 0x7f060181;
		public static final int paint8 = 0x7f060182;
		public static final int paint9 = 0x7f060183;
		public static final int red = 0x7f0601a9;
		public static final int sectionDrawColor = 0x7f0601c0;
		public static final int sl_btn = 0x7f0601c8;
		public static final int speedTextNormal = 0x7f0601cd;
		public static final int text1 = 0x7f0601de;
		public static final int text10 = 0x7f0601df;
		public static final int text11 = 0x7f0601e0;
		public static final int text12 = 0x7f0601e1;
		public static final int text2 = 0x7f0601e2;
		public static final int text3 = 0x7f0601e3;
		public static final int text4 = 0x7f0601e4;
		public static final int text5 = 0x7f0601e5;
		public static final int text6 = 0x7f0601e6;
		public static final int text7 = 0x7f0601e7;
		public static final int text8 = 0x7f0601e8;
		public static final int text9 = 0x7f0601e9;
		public static final int textSelectorBG = 0x7f0601ea;
		public static final int transitionSelectorBG = 0x7f0601fe;
		public static final int videoFrameActivityBottomBG = 0x7f06020a;
		public static final int videoFrameActivityMiddleBG = 0x7f06020b;
		public static final int white = 0x7f060210;
	}
	public static final class attr {
		private attr() {}
		public static final int default_display_counts = 0x7f0400b7;
		public static final int high_light_text_color = 0x7f040109;
		public static final int line_color = 0x7f04019b;
		public static final int line_size = 0x7f04019c;
		public static final int line_width = 0x7f04019d;
		public static final int normal_text_color = 0x7f0401ba;
		public static final int text_size = 0x7f0402d6;
	}
	public static final class styleable {
		private styleable() {}
		public static final int[] TabPagerIndicator = {
			0x7f0400b7, 0x7f040109, 0x7f04019b, 0x7f04019c,
			0x7f04019d, 0x7f0401ba, 0x7f0402d6
		};
		public static final int TabPagerIndicator_default_display_counts = 0;
		public static final int TabPagerIndicator_high_light_text_color = 1;
		public static final int TabPagerIndicator_line_color = 2;
		public static final int TabPagerIndicator_line_size = 3;
		public static final int TabPagerIndicator_line_width = 4;
		public static final int TabPagerIndicator_normal_text_color = 5;
		public static final int TabPagerIndicator_text_size = 6;
	}
}
