package com.duanqu.qupai.stage.resource;

/**
 * One timed entry of a Dongtu. Dongtu.validate may overwrite apply_st and apply_et.
 */
public class DongtuComposition {
	
	/**
	 * texture index
	 */
	public int index;

	/**
	 * texture composition time
	 */
	public float at_time;
	/**
	 * texture duration
	 */
	public float duration;

	/**
	 * apply range start time
	 */
	public float apply_st;
	/**
	 * apply range end time
	 */
	public float apply_et;

	public int dynamic;
	public static final int DYNAMIC_EXTEND_FORWARD = 1;
	public static final int DYNAMIC_EXTEND_NONE = 0;
	public static final int DYNAMIC_EXTEND_BACKWARD = -1;

}
