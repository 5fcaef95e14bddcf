package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * 一个时间点的帧信息
 */
public class Frame implements Serializable {

	/**
	 * Changing this value makes previously serialized Frame objects fail to deserialize.
	 */
	private static final long serialVersionUID = 3336548451326761341L;
	/**
	 * 本帧的时间点
	 */
	public float time;
	/**
	 * 本帧的 alpha 透明度
	 */
	public float alpha;
	/**
	 * 本帧的图片
	 */
	public int pic;

}
