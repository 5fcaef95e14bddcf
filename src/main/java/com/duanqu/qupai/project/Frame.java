/*
 * Serializable holder of three public fields: pic, alpha and time.
 */
package com.duanqu.qupai.project;

import java.io.Serializable;

public class Frame implements Serializable{

	private static final long serialVersionUID = 3336548451326761341L;
	
	public int pic;

	public float alpha;

	public float time;

}
