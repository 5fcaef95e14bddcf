/*
 * Picks the edition's UI by matching two string resources against the fixed words common and
 * operate. Each check reads its own resource, so whether one, both or neither is true depends on
 * the build's resources.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;

import android.content.Context;

/**
 * @ClassName EditionUtils
 * @Description version  工具类  区分各个版本 使用UI
 */
public class EditionUtils {
    /**
     *  正常版
     * @param context
     * @return
     */
    public  static boolean EditionIsCommon(Context context){
        String str =  context.getResources().getString(R.string.editionIsCommon);

        return str.equals("common");
    }

    /**
     * 运营版
     */
    public  static boolean EditionIsOperate(Context context){
        String str =  context.getResources().getString(R.string.editionIsOperate);
        return str.equals("operate");
    }
}
