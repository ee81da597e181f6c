package com.calnonor.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099718;
    public static int expoCropBackButtonIconColor = 2131099877;
    public static int expoCropBackgroundColor = 2131099878;
    public static int expoCropToolbarActionTextColor = 2131099879;
    public static int expoCropToolbarColor = 2131099880;
    public static int expoCropToolbarIconColor = 2131099881;
    public static int iconBackground = 2131099900;
    public static int notification_icon_color = 2131100769;
    public static int splashscreen_background = 2131100817;
  }

  public static final class drawable {
    private drawable() {}

    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_arrow_down =
        2131230760;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_error =
        2131230761;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_file =
        2131230762;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_forward =
        2131230763;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_pkg =
        2131230764;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_sitemap =
        2131230765;
    public static int __node_modules_pnpm_exporouter55018_patch_hash13dd2501357499cf1e6065b10d0d1e0a9cf312e5af34b94d4d68e1e6_1202c28072caa442c330d06a8d8d3b18_node_modules_exporouter_assets_unmatched =
        2131230766;
    public static int __node_modules_pnpm_reactnavigationelements2914_a624918e9df72c38f4202713557c6e02_node_modules_reactnavigation_elements_lib_module_assets_backicon =
        2131230767;
    public static int __node_modules_pnpm_reactnavigationelements2914_a624918e9df72c38f4202713557c6e02_node_modules_reactnavigation_elements_lib_module_assets_backiconmask =
        2131230768;
    public static int __node_modules_pnpm_reactnavigationelements2914_a624918e9df72c38f4202713557c6e02_node_modules_reactnavigation_elements_lib_module_assets_clearicon =
        2131230769;
    public static int __node_modules_pnpm_reactnavigationelements2914_a624918e9df72c38f4202713557c6e02_node_modules_reactnavigation_elements_lib_module_assets_closeicon =
        2131230770;
    public static int __node_modules_pnpm_reactnavigationelements2914_a624918e9df72c38f4202713557c6e02_node_modules_reactnavigation_elements_lib_module_assets_searchicon =
        2131230771;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_funnel_funnel =
        2131230772;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_backspace =
        2131230773;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_ban =
        2131230774;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_clock =
        2131230775;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_close =
        2131230776;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_flag =
        2131230777;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_football =
        2131230778;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_lightbulb =
        2131230779;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_pizza =
        2131230780;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_plane =
        2131230781;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_questionmark =
        2131230782;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_search =
        2131230783;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_smile =
        2131230784;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_trees =
        2131230785;
    public static int __node_modules_pnpm_rnemojikeyboard170_reactnative08310_patch_hashe3be7d7386215b620ee5c8940ab39a8_a361f5ec4b9ce09c2f88cfba48fbe0bd_node_modules_rnemojikeyboard_src_assets_icons_users =
        2131230786;
    public static int __packages_tencentatomicx_src_static_defaultavatar = 2131230787;
    public static int __packages_tencentatomicx_src_static_images_backblack = 2131230788;
    public static int __packages_tencentatomicx_src_static_images_beauty = 2131230789;
    public static int __packages_tencentatomicx_src_static_images_beautyclose = 2131230790;
    public static int __packages_tencentatomicx_src_static_images_close = 2131230791;
    public static int __packages_tencentatomicx_src_static_images_createlive = 2131230792;
    public static int __packages_tencentatomicx_src_static_images_dashboard = 2131230793;
    public static int __packages_tencentatomicx_src_static_images_edit = 2131230794;
    public static int __packages_tencentatomicx_src_static_images_endcamera = 2131230795;
    public static int __packages_tencentatomicx_src_static_images_flip = 2131230796;
    public static int __packages_tencentatomicx_src_static_images_flipb = 2131230797;
    public static int __packages_tencentatomicx_src_static_images_gift_heart0 = 2131230798;
    public static int __packages_tencentatomicx_src_static_images_gift_heart1 = 2131230799;
    public static int __packages_tencentatomicx_src_static_images_gift_heart2 = 2131230800;
    public static int __packages_tencentatomicx_src_static_images_gift_heart3 = 2131230801;
    public static int __packages_tencentatomicx_src_static_images_gift_heart4 = 2131230802;
    public static int __packages_tencentatomicx_src_static_images_gift_heart5 = 2131230803;
    public static int __packages_tencentatomicx_src_static_images_gift_heart6 = 2131230804;
    public static int __packages_tencentatomicx_src_static_images_gift_heart7 = 2131230805;
    public static int __packages_tencentatomicx_src_static_images_gift_heart8 = 2131230806;
    public static int __packages_tencentatomicx_src_static_images_hangup = 2131230807;
    public static int __packages_tencentatomicx_src_static_images_kickoutroom = 2131230808;
    public static int __packages_tencentatomicx_src_static_images_leftarrow = 2131230809;
    public static int __packages_tencentatomicx_src_static_images_likefloatheart = 2131230810;
    public static int __packages_tencentatomicx_src_static_images_linkguest = 2131230811;
    public static int __packages_tencentatomicx_src_static_images_linkhost = 2131230812;
    public static int __packages_tencentatomicx_src_static_images_livebeauty = 2131230813;
    public static int __packages_tencentatomicx_src_static_images_livecomic = 2131230814;
    public static int __packages_tencentatomicx_src_static_images_livedashboard = 2131230815;
    public static int __packages_tencentatomicx_src_static_images_livedisconnect = 2131230816;
    public static int __packages_tencentatomicx_src_static_images_liveeffects = 2131230817;
    public static int __packages_tencentatomicx_src_static_images_liveend = 2131230818;
    public static int __packages_tencentatomicx_src_static_images_liveflip = 2131230819;
    public static int __packages_tencentatomicx_src_static_images_livegift = 2131230820;
    public static int __packages_tencentatomicx_src_static_images_livehome = 2131230821;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2824 = 2131230822;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2825 = 2131230823;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2826 = 2131230824;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2827 = 2131230825;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2828 = 2131230826;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2829 = 2131230827;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2830 = 2131230828;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_ellipse2831 = 2131230829;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_left = 2131230830;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_mark = 2131230831;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_right = 2131230832;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_star = 2131230833;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_progress_time_bg = 2131230834;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_result_defeat = 2131230835;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_result_draw = 2131230836;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_result_victory = 2131230837;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_start = 2131230838;
    public static int __packages_tencentatomicx_src_static_images_livekit_battle_team_seats = 2131230839;
    public static int __packages_tencentatomicx_src_static_images_livelike = 2131230840;
    public static int __packages_tencentatomicx_src_static_images_livemask = 2131230841;
    public static int __packages_tencentatomicx_src_static_images_livemore = 2131230842;
    public static int __packages_tencentatomicx_src_static_images_liverequest = 2131230843;
    public static int __packages_tencentatomicx_src_static_images_liveruddy = 2131230844;
    public static int __packages_tencentatomicx_src_static_images_logout = 2131230845;
    public static int __packages_tencentatomicx_src_static_images_mirror = 2131230846;
    public static int __packages_tencentatomicx_src_static_images_mode = 2131230847;
    public static int __packages_tencentatomicx_src_static_images_mutemic = 2131230848;
    public static int __packages_tencentatomicx_src_static_images_mutespeak = 2131230849;
    public static int __packages_tencentatomicx_src_static_images_networkgood = 2131230850;
    public static int __packages_tencentatomicx_src_static_images_noeffect = 2131230851;
    public static int __packages_tencentatomicx_src_static_images_reverbbass = 2131230852;
    public static int __packages_tencentatomicx_src_static_images_reverbbright = 2131230853;
    public static int __packages_tencentatomicx_src_static_images_reverbktv = 2131230854;
    public static int __packages_tencentatomicx_src_static_images_reverbmetal = 2131230855;
    public static int __packages_tencentatomicx_src_static_images_rightarrow = 2131230856;
    public static int __packages_tencentatomicx_src_static_images_rtclogo = 2131230857;
    public static int __packages_tencentatomicx_src_static_images_smooth = 2131230858;
    public static int __packages_tencentatomicx_src_static_images_soundeffect = 2131230859;
    public static int __packages_tencentatomicx_src_static_images_startcamera = 2131230860;
    public static int __packages_tencentatomicx_src_static_images_unmutemic = 2131230861;
    public static int __packages_tencentatomicx_src_static_images_voiceghost = 2131230862;
    public static int __packages_tencentatomicx_src_static_images_voiceloli = 2131230863;
    public static int __packages_tencentatomicx_src_static_images_voiceuncle = 2131230864;
    public static int __packages_tencentatomicx_src_static_images_voicewild = 2131230865;
    public static int __packages_tencentatomicx_src_static_images_whiteness = 2131230866;
    public static int ic_launcher_background = 2131231089;
    public static int modules_tencentbeauty_resources_icons_backto = 2131231201;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_basic_face = 2131231202;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_black = 2131231203;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_black_01 = 2131231204;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_black_wheat = 2131231205;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_chin = 2131231206;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_denoise = 2131231207;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_enlarge_eye = 2131231208;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_forehead = 2131231209;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_brightness = 2131231210;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_contrast = 2131231211;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_saturation = 2131231212;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_sharpen = 2131231213;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_tint = 2131231214;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_image_warmth = 2131231215;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_mouth_size = 2131231216;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_narrow_face = 2131231217;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_nose_position = 2131231218;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_ruddy = 2131231219;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_sharpen = 2131231220;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_skin_highlight = 2131231221;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth = 2131231222;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_beauty_smooth_1 = 2131231223;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_beauty_smooth_2 = 2131231224;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_beauty_smooth_3 = 2131231225;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_beauty_smooth_4 = 2131231226;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_beauty_smooth_5 = 2131231227;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_smooth_gan = 2131231228;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_thin_face = 2131231229;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_thin_face1 = 2131231230;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_thin_face2 = 2131231231;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_thin_face3 = 2131231232;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_thin_nose = 2131231233;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_whiten = 2131231234;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_whiten_cool = 2131231235;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_whiten_liangbai = 2131231236;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_whiten_nature = 2131231237;
    public static int modules_tencentbeauty_resources_icons_beauty_beauty_whiten_pink = 2131231238;
    public static int modules_tencentbeauty_resources_icons_beauty_none = 2131231239;
    public static int modules_tencentbeauty_resources_icons_compare = 2131231240;
    public static int modules_tencentbeauty_resources_icons_lut_icon_baixi_lf = 2131231241;
    public static int modules_tencentbeauty_resources_icons_lut_icon_candyb_lf = 2131231242;
    public static int modules_tencentbeauty_resources_icons_lut_icon_dongjing_lf = 2131231243;
    public static int modules_tencentbeauty_resources_icons_lut_icon_heibai_lf = 2131231244;
    public static int modules_tencentbeauty_resources_icons_lut_icon_hudie_lf = 2131231245;
    public static int modules_tencentbeauty_resources_icons_lut_icon_huiwei_lf = 2131231246;
    public static int modules_tencentbeauty_resources_icons_lut_icon_liren_lf = 2131231247;
    public static int modules_tencentbeauty_resources_icons_lut_icon_meihuo_lf = 2131231248;
    public static int modules_tencentbeauty_resources_icons_lut_icon_moren_lf = 2131231249;
    public static int modules_tencentbeauty_resources_icons_lut_icon_nailao_lf = 2131231250;
    public static int modules_tencentbeauty_resources_icons_lut_icon_qingcheng_lf = 2131231251;
    public static int modules_tencentbeauty_resources_icons_lut_icon_qipao_lf = 2131231252;
    public static int modules_tencentbeauty_resources_icons_lut_icon_shatan_lf = 2131231253;
    public static int modules_tencentbeauty_resources_icons_lut_icon_weifeng_lf = 2131231254;
    public static int modules_tencentbeauty_resources_icons_lut_icon_wuhou_lf = 2131231255;
    public static int modules_tencentbeauty_resources_icons_lut_icon_xindong_lf = 2131231256;
    public static int modules_tencentbeauty_resources_icons_lut_icon_yishigan_lf = 2131231257;
    public static int modules_tencentbeauty_resources_icons_lut_icon_zaocan_lf = 2131231258;
    public static int modules_tencentbeauty_resources_icons_lut_icon_zhuguang_lf = 2131231259;
    public static int modules_tencentbeauty_resources_icons_lut_icon_ziran_lf = 2131231260;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_beileixiaoyang = 2131231261;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_boys = 2131231262;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_chuangketie = 2131231263;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_guifeiface = 2131231264;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_kaixueqianhou = 2131231265;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_keaituya = 2131231266;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_liuhaifadai = 2131231267;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_nightgown = 2131231268;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_otwogirl = 2131231269;
    public static int modules_tencentbeauty_resources_icons_motions_icon_video_xuanmeizhuang = 2131231270;
    public static int modules_tencentbeauty_resources_icons_reset = 2131231271;
    public static int notification_icon = 2131231317;
    public static int notification_large_icon = 2131231319;
    public static int rn_edit_text_material = 2131231329;
    public static int shunshun_login_logo = 2131231335;
    public static int shunshun_splash_full = 2131231336;
    public static int shunshun_splash_full_bg = 2131231337;
    public static int shunshun_splash_system_icon = 2131231338;
    public static int splashscreen_logo = 2131231340;
    public static int src_assets_appbackground = 2131231341;
    public static int src_assets_astrology_cosmicbackground = 2131231342;
    public static int src_assets_astrology_yuan = 2131231343;
    public static int src_assets_auth_wechatsymbol = 2131231344;
    public static int src_assets_avatar = 2131231345;
    public static int src_assets_background = 2131231346;
    public static int src_assets_bazi_doubleline = 2131231347;
    public static int src_assets_bazi_trigramdui = 2131231348;
    public static int src_assets_bazi_trigramgen = 2131231349;
    public static int src_assets_bazi_trigramkan = 2131231350;
    public static int src_assets_bazi_trigramkun = 2131231351;
    public static int src_assets_bazi_trigramli = 2131231352;
    public static int src_assets_bazi_trigramqian = 2131231353;
    public static int src_assets_bazi_trigramxun = 2131231354;
    public static int src_assets_bazi_trigramzhen = 2131231355;
    public static int src_assets_bazi_wuxingboard = 2131231356;
    public static int src_assets_beijing = 2131231357;
    public static int src_assets_bgshining = 2131231358;
    public static int src_assets_chat_aitalk_baziavatar = 2131231359;
    public static int src_assets_chat_aitalk_baziconversationavatar = 2131231360;
    public static int src_assets_chat_aitalk_bazigreetingportrait = 2131231361;
    public static int src_assets_chat_aitalk_bazihomeavatar = 2131231362;
    public static int src_assets_chat_aitalk_composertarotmode = 2131231363;
    public static int src_assets_chat_aitalk_composerzodiacnatal = 2131231364;
    public static int src_assets_chat_aitalk_shunshunavatar = 2131231365;
    public static int src_assets_chat_aitalk_shunshunconversationavatar = 2131231366;
    public static int src_assets_chat_aitalk_shunshungreetingportrait = 2131231367;
    public static int src_assets_chat_aitalk_shunshunhomeavatar = 2131231368;
    public static int src_assets_chat_aitalk_startsparkles = 2131231369;
    public static int src_assets_chat_aitalk_tarotavatar = 2131231370;
    public static int src_assets_chat_aitalk_tarotconversationavatar = 2131231371;
    public static int src_assets_chat_aitalk_tarotentryscene = 2131231372;
    public static int src_assets_chat_aitalk_tarotgreetingportrait = 2131231373;
    public static int src_assets_chat_aitalk_tarothomeavatar = 2131231374;
    public static int src_assets_chat_aitalk_tarotprepareorbit = 2131231375;
    public static int src_assets_chat_aitalk_vedicavatar = 2131231376;
    public static int src_assets_chat_aitalk_vedicconversationavatar = 2131231377;
    public static int src_assets_chat_aitalk_vedicgreetingportrait = 2131231378;
    public static int src_assets_chat_aitalk_vedichomeavatar = 2131231379;
    public static int src_assets_chat_aitalk_zodiacavatar = 2131231380;
    public static int src_assets_chat_aitalk_zodiacconversationavatar = 2131231381;
    public static int src_assets_chat_aitalk_zodiacgreetingportrait = 2131231382;
    public static int src_assets_chat_aitalk_zodiachomeavatar = 2131231383;
    public static int src_assets_chat_deepthingdefault = 2131231384;
    public static int src_assets_chat_label_free = 2131231385;
    public static int src_assets_chat_nothingtosendicon = 2131231386;
    public static int src_assets_chat_refreshicon = 2131231387;
    public static int src_assets_chat_sendicon = 2131231388;
    public static int src_assets_chat_stopicon = 2131231389;
    public static int src_assets_common_emptystate_noresults = 2131231390;
    public static int src_assets_common_invitelinkcopied = 2131231391;
    public static int src_assets_fortune_career = 2131231392;
    public static int src_assets_fortune_direction = 2131231393;
    public static int src_assets_fortune_food = 2131231394;
    public static int src_assets_fortune_fortuneall = 2131231395;
    public static int src_assets_fortune_guidance = 2131231396;
    public static int src_assets_fortune_health = 2131231397;
    public static int src_assets_fortune_love = 2131231398;
    public static int src_assets_fortune_luckygemstone = 2131231399;
    public static int src_assets_fortune_luckytype = 2131231400;
    public static int src_assets_fortune_match = 2131231401;
    public static int src_assets_fortune_number = 2131231402;
    public static int src_assets_fortune_watchoutfor = 2131231403;
    public static int src_assets_fortune_wealth = 2131231404;
    public static int src_assets_gamebackpack_empty = 2131231405;
    public static int src_assets_heroillustration = 2131231406;
    public static int src_assets_home_astrocomposite = 2131231407;
    public static int src_assets_home_astrolunarreturn = 2131231408;
    public static int src_assets_home_astromorequad = 2131231409;
    public static int src_assets_home_astronatal = 2131231410;
    public static int src_assets_home_astroprogressed = 2131231411;
    public static int src_assets_home_astrosolararc = 2131231412;
    public static int src_assets_home_astrosolarreturn = 2131231413;
    public static int src_assets_home_astrosynastry = 2131231414;
    public static int src_assets_home_astrotransit = 2131231415;
    public static int src_assets_home_chartbaziflow = 2131231416;
    public static int src_assets_home_chartbazinatal = 2131231417;
    public static int src_assets_home_chartbirthcalendar = 2131231418;
    public static int src_assets_home_chartcompatibility = 2131231419;
    public static int src_assets_home_fortunemodeeastmeta = 2131231420;
    public static int src_assets_home_fortunemodeislamiccalendar = 2131231421;
    public static int src_assets_home_fortunemodezodiac = 2131231422;
    public static int src_assets_home_heroillustrations_ip100 = 2131231423;
    public static int src_assets_home_heroillustrations_ip50 = 2131231424;
    public static int src_assets_home_heroillustrations_ip65 = 2131231425;
    public static int src_assets_home_heroillustrations_ip80 = 2131231426;
    public static int src_assets_home_heroillustrations_ip90 = 2131231427;
    public static int src_assets_home_heroillustrations_ip95 = 2131231428;
    public static int src_assets_home_heroillustrations_ip_55 = 2131231429;
    public static int src_assets_home_heroillustrations_ip_60 = 2131231430;
    public static int src_assets_home_heroillustrations_ip_70 = 2131231431;
    public static int src_assets_home_heroillustrations_ip_75 = 2131231432;
    public static int src_assets_home_heroillustrations_ip_85 = 2131231433;
    public static int src_assets_home_heroillustrations_ip_signin_success = 2131231434;
    public static int src_assets_home_herovector26 = 2131231435;
    public static int src_assets_home_islamiccalendar_herobanner = 2131231436;
    public static int src_assets_home_luckytasksinfoaccent = 2131231437;
    public static int src_assets_home_luckytasksinfobackground = 2131231438;
    public static int src_assets_home_luckytasksinfomascot = 2131231439;
    public static int src_assets_home_profilerequiredbuttonbackground = 2131231440;
    public static int src_assets_home_profilerequiredmascot = 2131231441;
    public static int src_assets_home_reports = 2131231442;
    public static int src_assets_home_searchemptymascot = 2131231443;
    public static int src_assets_home_signincenter_beanicon = 2131231444;
    public static int src_assets_home_signincenter_beaniconmissed = 2131231445;
    public static int src_assets_home_signincenter_beansrewardbg = 2131231446;
    public static int src_assets_home_signincenter_signboxbg = 2131231447;
    public static int src_assets_home_signincenter_signinbackground = 2131231448;
    public static int src_assets_home_signincenter_signinbeanstatus = 2131231449;
    public static int src_assets_home_signincenter_signinmascotv2 = 2131231450;
    public static int src_assets_home_signincenter_streakdaycircle = 2131231451;
    public static int src_assets_home_signincenter_taskcenterbackground = 2131231452;
    public static int src_assets_home_signincenter_taskdailyreading = 2131231453;
    public static int src_assets_home_signincenter_taskliveroomvisit = 2131231454;
    public static int src_assets_home_signincenter_taskmasterprofilevisit = 2131231455;
    public static int src_assets_ip_master = 2131231456;
    public static int src_assets_ip_regularuser = 2131231457;
    public static int src_assets_livesummon_announcement = 2131231458;
    public static int src_assets_livesummon_banner = 2131231459;
    public static int src_assets_livesummon_buttonbackground = 2131231460;
    public static int src_assets_livesummon_close = 2131231461;
    public static int src_assets_livesummon_coin = 2131231462;
    public static int src_assets_livesummon_introductioncard = 2131231463;
    public static int src_assets_livesummon_introductiondecoration = 2131231464;
    public static int src_assets_livesummon_introductionrecommend = 2131231465;
    public static int src_assets_livesummon_livedan_group42732280511 = 2131231466;
    public static int src_assets_livesummon_livedan_rankframebronzecrown = 2131231467;
    public static int src_assets_livesummon_livedan_rankframebronzespike = 2131231468;
    public static int src_assets_livesummon_livedan_rankframebronzestar = 2131231469;
    public static int src_assets_livesummon_livedan_rankframegoldcrown = 2131231470;
    public static int src_assets_livesummon_livedan_rankframegolddiamond = 2131231471;
    public static int src_assets_livesummon_livedan_rankframegoldflame = 2131231472;
    public static int src_assets_livesummon_livedan_rankframesilvercrown = 2131231473;
    public static int src_assets_livesummon_livedan_rankframesilverdiamond = 2131231474;
    public static int src_assets_livesummon_livedan_rankframesilverspike = 2131231475;
    public static int src_assets_livesummon_more = 2131231476;
    public static int src_assets_livesummon_previewgift0 = 2131231477;
    public static int src_assets_livesummon_previewgift1 = 2131231478;
    public static int src_assets_livesummon_previewgift2 = 2131231479;
    public static int src_assets_livesummon_previewgift3 = 2131231480;
    public static int src_assets_livesummon_previewgift4 = 2131231481;
    public static int src_assets_livesummon_previewgift5 = 2131231482;
    public static int src_assets_livesummon_previewgift6 = 2131231483;
    public static int src_assets_livesummon_recordsempty = 2131231484;
    public static int src_assets_livesummon_rewardcard = 2131231485;
    public static int src_assets_livesummon_rewardconfetti = 2131231486;
    public static int src_assets_livesummon_rewardip = 2131231487;
    public static int src_assets_livesummon_rewardrays = 2131231488;
    public static int src_assets_livesummon_rewardstar = 2131231489;
    public static int src_assets_luckyegg_announcement = 2131231490;
    public static int src_assets_luckyegg_buttonsingle = 2131231491;
    public static int src_assets_luckyegg_buttonten = 2131231492;
    public static int src_assets_luckyegg_egg = 2131231493;
    public static int src_assets_luckyegg_hammer = 2131231494;
    public static int src_assets_luckyegg_stage = 2131231495;
    public static int src_assets_mascot_ayuscene_background = 2131231496;
    public static int src_assets_mascot_ayuscene_books = 2131231497;
    public static int src_assets_mascot_ayuscene_character = 2131231498;
    public static int src_assets_mascot_ayuscene_headblink = 2131231499;
    public static int src_assets_mascot_ayuscene_incense = 2131231500;
    public static int src_assets_mascot_lightscene_background = 2131231501;
    public static int src_assets_mascot_lightscene_character = 2131231502;
    public static int src_assets_mascot_xingyaoscene_background = 2131231503;
    public static int src_assets_mascot_xingyaoscene_book = 2131231504;
    public static int src_assets_mascot_xingyaoscene_character = 2131231505;
    public static int src_assets_mascot_xingyaoscene_headblink = 2131231506;
    public static int src_assets_mascot_xingyaoscene_orrery = 2131231507;
    public static int src_assets_mascot_xingyaoscene_starchart = 2131231508;
    public static int src_assets_mascot_xingyaoscene_telescope = 2131231509;
    public static int src_assets_mascot_xuanqingscene_background = 2131231510;
    public static int src_assets_mascot_xuanqingscene_character = 2131231511;
    public static int src_assets_mascot_xuanqingscene_headblink = 2131231512;
    public static int src_assets_mascot_xuanqingscene_headportrait = 2131231513;
    public static int src_assets_mascot_xuanqingscene_jadeslips = 2131231514;
    public static int src_assets_mascot_xuanqingscene_jadeslipsatlas = 2131231515;
    public static int src_assets_master_consultcardtextbg = 2131231516;
    public static int src_assets_master_consultcardvoicebg = 2131231517;
    public static int src_assets_master_hotbadge = 2131231518;
    public static int src_assets_master_suncoin = 2131231519;
    public static int src_assets_master_withdraw_withdrawbalancecardbg = 2131231520;
    public static int src_assets_master_withdraw_withdrawbanktag = 2131231521;
    public static int src_assets_master_withdraw_withdrawconfirmbankbadge = 2131231522;
    public static int src_assets_master_withdraw_withdrawconfirmrmbadge = 2131231523;
    public static int src_assets_master_withdraw_withdrawemptymethod = 2131231524;
    public static int src_assets_master_withdraw_withdrawmastergoldmascot = 2131231525;
    public static int src_assets_master_withdraw_withdrawnotecrossborder = 2131231526;
    public static int src_assets_master_withdraw_withdrawnotelocalbanks = 2131231527;
    public static int src_assets_master_withdraw_withdrawnoteminamount = 2131231528;
    public static int src_assets_newcomerconsultation_incomingnewusergift = 2131231529;
    public static int src_assets_newcomerconsultation_incomingstandardvoicecall = 2131231530;
    public static int src_assets_newcomerconsultation_vouchericon = 2131231531;
    public static int src_assets_newcomerconsultation_welcomemodalbackground = 2131231532;
    public static int src_assets_newhome_group2 = 2131231533;
    public static int src_assets_newhome_homenatal = 2131231534;
    public static int src_assets_newhome_hometopicavatars1 = 2131231535;
    public static int src_assets_newhome_hometopicavatars10 = 2131231536;
    public static int src_assets_newhome_hometopicavatars11 = 2131231537;
    public static int src_assets_newhome_hometopicavatars12 = 2131231538;
    public static int src_assets_newhome_hometopicavatars2 = 2131231539;
    public static int src_assets_newhome_hometopicavatars3 = 2131231540;
    public static int src_assets_newhome_hometopicavatars4 = 2131231541;
    public static int src_assets_newhome_hometopicavatars5 = 2131231542;
    public static int src_assets_newhome_hometopicavatars6 = 2131231543;
    public static int src_assets_newhome_hometopicavatars7 = 2131231544;
    public static int src_assets_newhome_hometopicavatars8 = 2131231545;
    public static int src_assets_newhome_hometopicavatars9 = 2131231546;
    public static int src_assets_newhome_ic_invite = 2131231547;
    public static int src_assets_newhome_icadd = 2131231548;
    public static int src_assets_newhome_icon_sign = 2131231549;
    public static int src_assets_newhome_icon_task = 2131231550;
    public static int src_assets_newhome_lucky_050 = 2131231551;
    public static int src_assets_newhome_lucky_100 = 2131231552;
    public static int src_assets_newhome_lucky_55 = 2131231553;
    public static int src_assets_newhome_lucky_60 = 2131231554;
    public static int src_assets_newhome_lucky_65 = 2131231555;
    public static int src_assets_newhome_lucky_70 = 2131231556;
    public static int src_assets_newhome_lucky_75 = 2131231557;
    public static int src_assets_newhome_lucky_80 = 2131231558;
    public static int src_assets_newhome_lucky_85 = 2131231559;
    public static int src_assets_newhome_lucky_90 = 2131231560;
    public static int src_assets_newhome_lucky_95 = 2131231561;
    public static int src_assets_newhome_lucky_ip_shunshun = 2131231562;
    public static int src_assets_newhome_lucky_ipayufront = 2131231563;
    public static int src_assets_newhome_lucky_iplunafront = 2131231564;
    public static int src_assets_newhome_lucky_ipxuanqingfront = 2131231565;
    public static int src_assets_newhome_lucky_numberstar = 2131231566;
    public static int src_assets_newhome_lucky_overall = 2131231567;
    public static int src_assets_newhome_lucky_scorehelpsurfacebottom = 2131231568;
    public static int src_assets_newhome_lucky_scorehelpsurfacemiddle = 2131231569;
    public static int src_assets_newhome_lucky_scorehelpsurfacetop = 2131231570;
    public static int src_assets_newhome_lucky_xingyao = 2131231571;
    public static int src_assets_newhome_pic_en = 2131231572;
    public static int src_assets_newhome_pic_zh = 2131231573;
    public static int src_assets_newhome_quest = 2131231574;
    public static int src_assets_onboarding_interestcareer = 2131231575;
    public static int src_assets_onboarding_interestcomprehensive = 2131231576;
    public static int src_assets_onboarding_interestcurrentstatus = 2131231577;
    public static int src_assets_onboarding_interesthero = 2131231578;
    public static int src_assets_onboarding_interestlove = 2131231579;
    public static int src_assets_onboarding_interestpersonalgrowth = 2131231580;
    public static int src_assets_onboarding_interestwealth = 2131231581;
    public static int src_assets_party_level1 = 2131231582;
    public static int src_assets_party_level2 = 2131231583;
    public static int src_assets_party_level3 = 2131231584;
    public static int src_assets_party_level4 = 2131231585;
    public static int src_assets_party_level5 = 2131231586;
    public static int src_assets_party_roombgchill = 2131231587;
    public static int src_assets_party_roombgfortune = 2131231588;
    public static int src_assets_party_roombglife = 2131231589;
    public static int src_assets_party_roombglove = 2131231590;
    public static int src_assets_party_roombgmood = 2131231591;
    public static int src_assets_party_roombgvoicechat = 2131231592;
    public static int src_assets_party_roomendedhostavatar = 2131231593;
    public static int src_assets_party_roomendedstatstexture = 2131231594;
    public static int src_assets_party_roomendedviewerlucky = 2131231595;
    public static int src_assets_party_roomendedviewermoonlight = 2131231596;
    public static int src_assets_party_roomendedviewersweetie = 2131231597;
    public static int src_assets_party_roomleaveesther = 2131231598;
    public static int src_assets_party_roomleavejane = 2131231599;
    public static int src_assets_party_roomsettings = 2131231600;
    public static int src_assets_payment_balancebg = 2131231601;
    public static int src_assets_payment_walletbalancemascot = 2131231602;
    public static int src_assets_profile_businesslicense = 2131231603;
    public static int src_assets_profile_commun_card = 2131231604;
    public static int src_assets_profile_identityverificationmascot = 2131231605;
    public static int src_assets_profile_invitationhistorybackground = 2131231606;
    public static int src_assets_profile_invitefacebook = 2131231607;
    public static int src_assets_profile_invitefriendsbackground = 2131231608;
    public static int src_assets_profile_invitefriendsmascot = 2131231609;
    public static int src_assets_profile_invitewhatsapp = 2131231610;
    public static int src_assets_profile_mastercenterbodybg = 2131231611;
    public static int src_assets_profile_mastercenterwalletcardbg = 2131231612;
    public static int src_assets_profile_masterreviewmascot = 2131231613;
    public static int src_assets_profile_meliveearningsicon = 2131231614;
    public static int src_assets_profile_memasterbadgemascot = 2131231615;
    public static int src_assets_profile_mespaceordersicon = 2131231616;
    public static int src_assets_profile_mespaceprofileicon = 2131231617;
    public static int src_assets_profile_mespacereportsicon = 2131231618;
    public static int src_assets_profile_mespacevouchersicon = 2131231619;
    public static int src_assets_profile_metop = 2131231620;
    public static int src_assets_profile_mewalletcardillustration = 2131231621;
    public static int src_assets_realtimecall_roombackground = 2131231622;
    public static int src_assets_reports_soulmate_backgroundbottom = 2131231623;
    public static int src_assets_reports_soulmate_backgroundtop = 2131231624;
    public static int src_assets_reports_soulmate_banner = 2131231625;
    public static int src_assets_reports_soulmate_female = 2131231626;
    public static int src_assets_reports_soulmate_male = 2131231627;
    public static int src_assets_reports_soulmate_mascot = 2131231628;
    public static int src_assets_reports_soulmate_portraitglow = 2131231629;
    public static int src_assets_reports_soulmate_resultbackground = 2131231630;
    public static int src_assets_reports_soulmate_resultmoon = 2131231631;
    public static int src_assets_reports_soulmate_revealoutline = 2131231632;
    public static int src_assets_reports_soulmate_revealunderlay = 2131231633;
    public static int src_assets_reports_soulmate_unlimited = 2131231634;
    public static int src_assets_reports_soulmate_unlocknoise = 2131231635;
    public static int src_assets_shunshunotp = 2131231636;
    public static int src_assets_splashscreen = 2131231637;
    public static int src_assets_tabs_ai = 2131231638;
    public static int src_assets_tabs_aiactive = 2131231639;
    public static int src_assets_tabs_ainavigation = 2131231640;
    public static int src_assets_tabs_home = 2131231641;
    public static int src_assets_tabs_homeactive = 2131231642;
    public static int src_assets_tabs_me = 2131231643;
    public static int src_assets_tabs_meactive = 2131231644;
    public static int src_assets_tabs_normal = 2131231645;
    public static int src_assets_tabs_select = 2131231646;
    public static int src_assets_tarot_billing_insightmascot = 2131231647;
    public static int src_assets_tarot_billing_packcardback = 2131231648;
    public static int src_assets_tarot_billing_shuncoin = 2131231649;
    public static int src_assets_tarot_cardback = 2131231650;
    public static int src_assets_tarot_magicscene_candle = 2131231651;
    public static int src_assets_tarot_magicscene_card1 = 2131231652;
    public static int src_assets_tarot_magicscene_card2 = 2131231653;
    public static int src_assets_tarot_magicscene_card3 = 2131231654;
    public static int src_assets_tarot_magicscene_card4 = 2131231655;
    public static int src_assets_tarot_magicscene_headblink = 2131231656;
    public static int src_assets_tarot_magicscene_luna = 2131231657;
    public static int src_assets_tarot_magicscene_roombg = 2131231658;
    public static int src_assets_tarot_magicscene_table = 2131231659;
    public static int src_assets_toastmap_emotionpeakfollowup = 2131231660;
    public static int src_assets_toastmap_freeusesremaining = 2131231661;
    public static int src_assets_toastmap_invitefriendsuccess = 2131231662;
    public static int src_assets_toastmap_invitefriendsuccess1 = 2131231663;
    public static int src_assets_toastmap_marketingpopupbackpanel = 2131231664;
    public static int src_assets_toastmap_membershipbenefitsexpired = 2131231665;
    public static int src_assets_toastmap_noconversationfor3days = 2131231666;
    public static int src_assets_toastmap_pointscreditednotification = 2131231667;
    public static int src_assets_toastmap_taskcompleted = 2131231668;
    public static int src_assets_toastmap_toast162269639 = 2131231669;
    public static int src_assets_toastmap_toast1622696391 = 2131231670;
    public static int src_assets_toastmap_toast1622696392 = 2131231671;
    public static int src_assets_toastmap_toast1622696393 = 2131231672;
    public static int src_assets_toastmap_toast1622696394 = 2131231673;
    public static int src_assets_toastmap_toast162269640 = 2131231674;
    public static int src_assets_toastmap_toast1622696401 = 2131231675;
    public static int src_assets_toastmap_toast1622696402 = 2131231676;
    public static int src_assets_toastmap_toast1622696403 = 2131231677;
    public static int src_assets_toastmap_toast1622696404 = 2131231678;
    public static int src_assets_toastmap_toast162269641 = 2131231679;
    public static int src_assets_vip_vipcenterblur = 2131231680;
    public static int src_assets_vip_vipcenterpopupcard = 2131231681;
    public static int src_assets_vip_vipcenterpopupmascot = 2131231682;
    public static int src_assets_zodiacicons_natalinfoicon = 2131231683;
    public static int src_features_livestreaming_tencentlivekit_static_images_ic_starwishsummon = 2131231684;
    public static int src_features_livestreaming_tencentlivekit_static_images_live_mute_image_en = 2131231685;
    public static int src_features_livestreaming_tencentlivekit_static_images_live_mute_image_multi = 2131231686;
    public static int src_features_livestreaming_tencentlivekit_static_images_live_mute_image_zh = 2131231687;
    public static int src_features_livestreaming_tencentlivekit_static_images_livecohostnotificationfigma = 2131231688;
    public static int src_features_livestreaming_tencentlivekit_static_images_livecohostrequestfigma = 2131231689;
    public static int src_features_livestreaming_tencentlivekit_static_images_livecohoststartfigma = 2131231690;
    public static int src_features_livestreaming_tencentlivekit_static_images_livegiftfigma = 2131231691;
    public static int src_features_livestreaming_tencentlivekit_static_images_livelikefigma = 2131231692;
    public static int src_features_livestreaming_tencentlivekit_static_images_livemorefigma = 2131231693;
    public static int src_features_voicelive_audioeffects_images_noeffect = 2131231694;
    public static int src_features_voicelive_audioeffects_images_reverbbass = 2131231695;
    public static int src_features_voicelive_audioeffects_images_reverbbright = 2131231696;
    public static int src_features_voicelive_audioeffects_images_reverbktv = 2131231697;
    public static int src_features_voicelive_audioeffects_images_reverbmetal = 2131231698;
    public static int src_features_voicelive_audioeffects_images_voiceghost = 2131231699;
    public static int src_features_voicelive_audioeffects_images_voiceloli = 2131231700;
    public static int src_features_voicelive_audioeffects_images_voiceuncle = 2131231701;
    public static int src_features_voicelive_audioeffects_images_voicewild = 2131231702;
    public static int src_features_voicelive_components_voice_assets_seatempty = 2131231703;
    public static int src_features_voicelive_components_voice_assets_seatinvite = 2131231704;
    public static int src_features_voicelive_components_voice_assets_seatlock = 2131231705;
    public static int src_features_voicelive_components_voice_assets_speakerwingsfigma = 2131231706;
    public static int src_features_voicelive_components_voice_assets_voicebackgroundfigma = 2131231707;
    public static int src_features_voicelive_components_voice_assets_voicegiftfigma = 2131231708;
    public static int src_features_voicelive_components_voice_assets_voiceheartfigma = 2131231709;
    public static int src_features_voicelive_components_voice_assets_voicelinkfigma = 2131231710;
    public static int src_features_voicelive_components_voice_assets_voicemicrophoneofffigma = 2131231711;
    public static int src_features_voicelive_components_voice_assets_voicemicrophoneonfigma = 2131231712;
    public static int src_features_voicelive_components_voice_assets_voicemorefigma = 2131231713;
    public static int src_features_voicelive_components_voice_assets_voicestarwishsummonfigma = 2131231714;
  }

  public static final class fraction {
    private fraction() {}

    public static int shunshun_splash_system_icon_inset = 2131361792;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131492937;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131820544;
    public static int ic_launcher_foreground = 2131820545;
    public static int ic_launcher_round = 2131820546;
  }

  public static final class raw {
    private raw() {}

    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_100thin_ibmplexsansthai_100thin =
        2131951616;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_200extralight_ibmplexsansthai_200extralight =
        2131951617;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_300light_ibmplexsansthai_300light =
        2131951618;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_400regular_ibmplexsansthai_400regular =
        2131951619;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_500medium_ibmplexsansthai_500medium =
        2131951620;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_600semibold_ibmplexsansthai_600semibold =
        2131951621;
    public static int __node_modules_pnpm_expogooglefontsibmplexsansthai041_node_modules_expogooglefonts_ibmplexsansthai_700bold_ibmplexsansthai_700bold =
        2131951622;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_100thin_filled_materialsymbols_100thin_filled =
        2131951623;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_100thin_materialsymbols_100thin =
        2131951624;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_200extralight_filled_materialsymbols_200extralight_filled =
        2131951625;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_200extralight_materialsymbols_200extralight =
        2131951626;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_300light_filled_materialsymbols_300light_filled =
        2131951627;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_300light_materialsymbols_300light =
        2131951628;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_400regular_filled_materialsymbols_400regular_filled =
        2131951629;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular =
        2131951630;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_500medium_filled_materialsymbols_500medium_filled =
        2131951631;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_500medium_materialsymbols_500medium =
        2131951632;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_600semibold_filled_materialsymbols_600semibold_filled =
        2131951633;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_600semibold_materialsymbols_600semibold =
        2131951634;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_700bold_filled_materialsymbols_700bold_filled =
        2131951635;
    public static int __node_modules_pnpm_expogooglefontsmaterialsymbols0450_node_modules_expogooglefonts_materialsymbols_700bold_materialsymbols_700bold =
        2131951636;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_100thin_italic_montserrat_100thin_italic =
        2131951637;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_100thin_montserrat_100thin =
        2131951638;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_200extralight_italic_montserrat_200extralight_italic =
        2131951639;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_200extralight_montserrat_200extralight =
        2131951640;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_300light_italic_montserrat_300light_italic =
        2131951641;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_300light_montserrat_300light =
        2131951642;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_400regular_italic_montserrat_400regular_italic =
        2131951643;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_400regular_montserrat_400regular =
        2131951644;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_500medium_italic_montserrat_500medium_italic =
        2131951645;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_500medium_montserrat_500medium =
        2131951646;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_600semibold_italic_montserrat_600semibold_italic =
        2131951647;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_600semibold_montserrat_600semibold =
        2131951648;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_700bold_italic_montserrat_700bold_italic =
        2131951649;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_700bold_montserrat_700bold =
        2131951650;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_800extrabold_italic_montserrat_800extrabold_italic =
        2131951651;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_800extrabold_montserrat_800extrabold =
        2131951652;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_900black_italic_montserrat_900black_italic =
        2131951653;
    public static int __node_modules_pnpm_expogooglefontsmontserrat042_node_modules_expogooglefonts_montserrat_900black_montserrat_900black =
        2131951654;
    public static int __node_modules_pnpm_expogooglefontsnotosanssymbols2041_node_modules_expogooglefonts_notosanssymbols2_400regular_notosanssymbols2_400regular =
        2131951655;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_200extralight_oswald_200extralight =
        2131951656;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_300light_oswald_300light =
        2131951657;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_400regular_oswald_400regular =
        2131951658;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_500medium_oswald_500medium =
        2131951659;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_600semibold_oswald_600semibold =
        2131951660;
    public static int __node_modules_pnpm_expogooglefontsoswald042_node_modules_expogooglefonts_oswald_700bold_oswald_700bold =
        2131951661;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_100thin_italic_poppins_100thin_italic =
        2131951662;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_100thin_poppins_100thin =
        2131951663;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_200extralight_italic_poppins_200extralight_italic =
        2131951664;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_200extralight_poppins_200extralight =
        2131951665;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_300light_italic_poppins_300light_italic =
        2131951666;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_300light_poppins_300light =
        2131951667;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_400regular_italic_poppins_400regular_italic =
        2131951668;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_400regular_poppins_400regular =
        2131951669;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_500medium_italic_poppins_500medium_italic =
        2131951670;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_500medium_poppins_500medium =
        2131951671;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_600semibold_italic_poppins_600semibold_italic =
        2131951672;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_600semibold_poppins_600semibold =
        2131951673;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_700bold_italic_poppins_700bold_italic =
        2131951674;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_700bold_poppins_700bold =
        2131951675;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_800extrabold_italic_poppins_800extrabold_italic =
        2131951676;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_800extrabold_poppins_800extrabold =
        2131951677;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_900black_italic_poppins_900black_italic =
        2131951678;
    public static int __node_modules_pnpm_expogooglefontspoppins041_node_modules_expogooglefonts_poppins_900black_poppins_900black =
        2131951679;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign =
        2131951680;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo =
        2131951681;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons =
        2131951682;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather =
        2131951683;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome =
        2131951684;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands =
        2131951685;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular =
        2131951686;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid =
        2131951687;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands =
        2131951688;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular =
        2131951689;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid =
        2131951690;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto =
        2131951691;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation =
        2131951692;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons =
        2131951693;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons =
        2131951694;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons =
        2131951695;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons =
        2131951696;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons =
        2131951697;
    public static int __node_modules_pnpm_expovectoricons1511_expofont5508_reactnative08310_patch_hashe3be7d738621_b803b5687b6b0c108af940a4a287edf5_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial =
        2131951698;
    public static int keep = 2131951703;
    public static int splash = 2131951704;
    public static int src_assets_luckyegg_fonts_cormorantgaramondbolditalic = 2131951705;
    public static int src_assets_luckyegg_fonts_robotocondenseditalic = 2131951706;
    public static int src_assets_realtimecall_mastervoicecallholdmusic = 2131951707;
    public static int src_assets_reports_soulmate_intervariable = 2131951708;
    public static int src_assets_reports_soulmate_playfairdisplaybolditalic = 2131951709;
    public static int src_assets_reports_soulmate_playfairdisplayitalic = 2131951710;
    public static int src_assets_reports_soulmate_poppinsmediumitalic = 2131951711;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2132017483;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2132017540;
    public static int com_google_firebase_crashlytics_version_control_info = 2132017541;
    public static int expo_navigation_bar_visibility = 2132017677;
    public static int expo_runtime_version = 2132017679;
    public static int expo_splash_screen_resize_mode = 2132017680;
    public static int expo_system_ui_user_interface_style = 2132017681;
    public static int gcm_defaultSenderId = 2132017696;
    public static int google_api_key = 2132017700;
    public static int google_app_id = 2132017701;
    public static int google_crash_reporting_api_key = 2132017702;
    public static int google_storage_bucket = 2132017703;
    public static int project_id = 2132017850;
    public static int react_native_dev_server_ip = 2132017860;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132082701;
    public static int Theme_App_SplashScreen = 2132083350;
  }
}
