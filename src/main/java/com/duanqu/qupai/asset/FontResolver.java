package com.duanqu.qupai.asset;

import android.graphics.Typeface;

/**
 * 文字管理
 * 
 */
public interface FontResolver {
	
	/**
	 * Font type codes 1 and 2; values are compared as plain ints, so they must stay distinct.
	 */
	public static final int SYSTEM_FONT = 1;
	public static final int DEFAULT_FONT = 2;
	
	/**
	 * 根据font获取Typeface
	 * 
	 * @param font_id
	 */
	public Typeface getTypefaceByFont(long font_id);
	
	/**
	 * 保存下载的由用户添加的占位字体,建立关联
	 * 
	 * @param stringID
	 * @param fontID
	 */
	public void saveFontString(Long stringID, Long fontID, Integer type);
	
	/**
	 * 根据文字id获取文字训话索引
	 * 
	 * @param string_id
	 */
	public long getFontIdValue(long string_id);
	
	/**
	 * 获取typeface
	 * 
	 * @param string_id
	 */
	public Typeface getTypeface(long string_id);
	
	public boolean isFontExit(long fontId);
	
	public int getFontType(long font_id);
	
	/**
	 * Takes a boxed Long, unlike the primitive lookups, so a null id can reach implementations.
	 */
	public void removeFontById(Long fontId);
}
