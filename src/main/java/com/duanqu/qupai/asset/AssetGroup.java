/*
 * Base for asset groups identified by an integer id; GROUP_SPECIAL_RECENT is one such id.
 */
package com.duanqu.qupai.asset;

public abstract class AssetGroup {

    public abstract int getGroupId();

    public static final int GROUP_SPECIAL_RECENT = 1;
}
