/*
 * Loads a drawable, using the theme-aware getDrawable overload on API 21 and later and the
 * single-argument overload on older releases.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 解决get Drawable deprecated的问题
 *
 *
 * Qupai
 */

public class ResourcesUtil {

  public static Drawable getDrawable(Context context, int resId) {
    Drawable drawable;
    if (Build.VERSION.SDK_INT >= 21) {
      drawable = context.getResources().getDrawable(resId, context.getTheme());
    } else {
      drawable = context.getResources().getDrawable(resId);
    }
    return drawable;
  }
}
