package com.duanqu.qupai.stage.resource;

/**
 * Duplicates DongtuComposition's fields and constants; changes to one are not mirrored in the
 * other.
 */
public class MVComposition {
	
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
