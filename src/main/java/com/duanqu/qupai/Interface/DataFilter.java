/*
 * Lets a caller ask an implementer to switch its shown data by a type string.
 */
package com.duanqu.qupai.Interface;

/**
 * 数据过滤器
 */

public interface DataFilter {

	public void switchDataByType(String type);
}
