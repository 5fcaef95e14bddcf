/*
 * Three public int fields for one grid cell, with no behaviour.
 */
package com.duanqu.qupai.bean;

public class GridItem {
    public int resId;
    public int name;
    public int retCode;
}
