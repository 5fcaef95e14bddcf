package com.duanqu.qupai.utils;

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

  public static int getThemeId(String themeKey) {
    if(GIRL.equals(themeKey)){
      return 2131493076;
    }else if(SHOW.equals(themeKey)){
      return 2131493077;
    }else if(SWEET.equals(themeKey)){
      return 2131493078;
    }else if(YOUNG_PURE.equals(themeKey)){
      return 2131493079;
    }else{
      return -1;
    }
  }

  public static String getThemeKey(int themeId) {
    switch (themeId){
      case 2131493076:
          return GIRL;
      case 2131493077:
          return SHOW;
      case 2131493078:
          return SWEET;
      case 2131493079:
          return YOUNG_PURE;
      default:
          return null;
    }
  }
}
