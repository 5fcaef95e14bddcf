/*
 * Exposes a resource's title, two long identifiers and an integer type.
 */
package com.duanqu.qupai.editor;

public interface Resource {

    public String getTitle();

    public long getID();

    public long getUID();

    public int getType();

}
