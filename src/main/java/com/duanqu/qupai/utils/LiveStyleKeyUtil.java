/*
 * Maps live theme keys to their style resource ids and back. For the four known themes the two
 * methods are inverses of each other; any other input yields -1 from getThemeId or null from
 * getThemeKey.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;

/**
 * 直播的主题的key
 *
 *
 * Qupai
 */

public class LiveStyleKeyUtil {

  public static final  String GIRL = "qupai_girl";
  public static final  String SHOW = "live_show";
  public static final  String SWEET = "qupai_sweet";
  public static final  String YOUNG_PURE = "qupai_fresh";

  /**
   * Calling equals on the constants lets a null key fall through to -1 instead of throwing.
   */
  public static int getThemeId(String themeKey) {
    if(GIRL.equals(themeKey)){
      return R.style.LiveTheme_Girl;
    }else if(SHOW.equals(themeKey)){
      return R.style.LiveTheme_Show;
    }else if(SWEET.equals(themeKey)){
      return R.style.LiveTheme_Sweet;
    }else if(YOUNG_PURE.equals(themeKey)){
      return R.style.LiveTheme_Fresh;
    }else{
      return -1;
    }
  }

  public static String getThemeKey(int themeId) {
    switch (themeId){
      case R.style.LiveTheme_Girl:
          return GIRL;
      case R.style.LiveTheme_Show:
          return SHOW;
      case R.style.LiveTheme_Sweet:
          return SWEET;
      case R.style.LiveTheme_Fresh:
          return YOUNG_PURE;
      default:
          return null;
    }
  }
}
