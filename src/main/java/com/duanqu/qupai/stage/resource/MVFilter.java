/*
 * Plain data record holding a filter's name, fragment string and images.
 */
package com.duanqu.qupai.stage.resource;

public
class MVFilter {

    public String name;

    public String fragment;

    public String[] images;

}
