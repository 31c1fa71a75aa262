/*
 * Holds integer ids for color resources as static final constants. The class is abstract and has
 * no other members, so it is used only through its fields. As compile-time constants, the values
 * are copied into each class that reads them when that class is compiled, so a change here reaches
 * those classes only after they are recompiled.
 */
package support.res;

/**
 * Color resource ids.
 */

public abstract class ColorRes {
  /**
   * Entries are sorted by name and their values climb in the same order, so a new entry keeps both
   * orders only if its value fits between its neighbours'.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131034112;
  /**
   * Dark and light variants sit next to each other, with the dark one first and one lower.
   */
  public static final int abc_background_cache_hint_selector_material_light = 2131034113;
  public static final int abc_btn_colored_borderless_text_material = 2131034114;
  public static final int abc_btn_colored_text_material = 2131034115;
  public static final int abc_color_highlight_material = 2131034116;
  public static final int abc_decor_view_status_guard = 2131034117;
  public static final int abc_decor_view_status_guard_light = 2131034118;
  public static final int abc_hint_foreground_material_dark = 2131034119;
  public static final int abc_hint_foreground_material_light = 2131034120;
  public static final int abc_primary_text_disable_only_material_dark = 2131034121;
  public static final int abc_primary_text_disable_only_material_light = 2131034122;
  public static final int abc_primary_text_material_dark = 2131034123;
  public static final int abc_primary_text_material_light = 2131034124;
  public static final int abc_search_url_text = 2131034125;
  public static final int abc_search_url_text_normal = 2131034126;
  public static final int abc_search_url_text_pressed = 2131034127;
  public static final int abc_search_url_text_selected = 2131034128;
  public static final int abc_secondary_text_material_dark = 2131034129;
  public static final int abc_secondary_text_material_light = 2131034130;
  public static final int abc_tint_btn_checkable = 2131034131;
  public static final int abc_tint_default = 2131034132;
  public static final int abc_tint_edittext = 2131034133;
  public static final int abc_tint_seek_thumb = 2131034134;
  public static final int abc_tint_spinner = 2131034135;
  public static final int abc_tint_switch_track = 2131034136;
  /**
   * accent_material_light ends at 2131034138 and the next entry jumps to 2131034145, so the values
   * are not contiguous and no id can be derived from another by adding an offset.
   */
  public static final int accent_material_dark = 2131034137;
  public static final int accent_material_light = 2131034138;
  /**
   * The androidx_core names follow the abc_ and accent_ names because the ordering is
   * alphabetical.
   */
  public static final int androidx_core_ripple_material_light = 2131034145;
  public static final int androidx_core_secondary_text_default_material_light = 2131034146;
  public static final int background_floating_material_dark = 2131034147;
  public static final int background_floating_material_light = 2131034148;
  public static final int background_material_dark = 2131034149;
  public static final int background_material_light = 2131034150;
  public static final int bright_foreground_disabled_material_dark = 2131034151;
  public static final int bright_foreground_disabled_material_light = 2131034152;
  public static final int bright_foreground_inverse_material_dark = 2131034153;
  public static final int bright_foreground_inverse_material_light = 2131034154;
  public static final int bright_foreground_material_dark = 2131034155;
  public static final int bright_foreground_material_light = 2131034156;
  /**
   * Another gap: button_material_dark is 2131034161, five past bright_foreground_material_light at
   * 2131034156.
   */
  public static final int button_material_dark = 2131034161;
  public static final int button_material_light = 2131034162;
  /**
   * A wider gap, from 2131034162 to 2131034220.
   */
  public static final int dim_foreground_disabled_material_dark = 2131034220;
  public static final int dim_foreground_disabled_material_light = 2131034221;
  public static final int dim_foreground_material_dark = 2131034222;
  public static final int dim_foreground_material_light = 2131034223;
  public static final int error_color_material_dark = 2131034224;
  public static final int error_color_material_light = 2131034225;
  public static final int foreground_material_dark = 2131034226;
  public static final int foreground_material_light = 2131034227;
  public static final int highlighted_text_material_dark = 2131034228;
  public static final int highlighted_text_material_light = 2131034229;
  public static final int material_blue_grey_800 = 2131034230;
  public static final int material_blue_grey_900 = 2131034231;
  public static final int material_blue_grey_950 = 2131034232;
  /**
   * material_deep_teal_200 skips 2131034233, one past material_blue_grey_950.
   */
  public static final int material_deep_teal_200 = 2131034234;
  public static final int material_deep_teal_500 = 2131034235;
  public static final int material_grey_100 = 2131034236;
  public static final int material_grey_300 = 2131034237;
  /**
   * Order is by text, not number: material_grey_50 comes after material_grey_300 and has the
   * higher value, 2131034238 against 2131034237.
   */
  public static final int material_grey_50 = 2131034238;
  public static final int material_grey_600 = 2131034239;
  public static final int material_grey_800 = 2131034240;
  public static final int material_grey_850 = 2131034241;
  public static final int material_grey_900 = 2131034242;
  /**
   * Values jump again here, from 2131034242 to 2131034373.
   */
  public static final int notification_action_color_filter = 2131034373;
  public static final int notification_icon_bg_color = 2131034374;
  public static final int primary_dark_material_dark = 2131034375;
  public static final int primary_dark_material_light = 2131034376;
  public static final int primary_material_dark = 2131034377;
  public static final int primary_material_light = 2131034378;
  public static final int primary_text_default_material_dark = 2131034379;
  public static final int primary_text_default_material_light = 2131034380;
  public static final int primary_text_disabled_material_dark = 2131034381;
  public static final int primary_text_disabled_material_light = 2131034382;
  /**
   * 2131034383 is absent between primary_text_disabled_material_light and ripple_material_dark.
   */
  public static final int ripple_material_dark = 2131034384;
  public static final int ripple_material_light = 2131034385;
  public static final int secondary_text_default_material_dark = 2131034386;
  public static final int secondary_text_default_material_light = 2131034387;
  public static final int secondary_text_disabled_material_dark = 2131034388;
  public static final int secondary_text_disabled_material_light = 2131034389;
  public static final int switch_thumb_disabled_material_dark = 2131034390;
  public static final int switch_thumb_disabled_material_light = 2131034391;
  public static final int switch_thumb_material_dark = 2131034392;
  public static final int switch_thumb_material_light = 2131034393;
  public static final int switch_thumb_normal_material_dark = 2131034394;
  public static final int switch_thumb_normal_material_light = 2131034395;
  /**
   * The last gap runs from 2131034395 to 2131034401; tooltip_background_light holds the highest
   * value in the class.
   */
  public static final int tooltip_background_dark = 2131034401;
  public static final int tooltip_background_light = 2131034402;
}
