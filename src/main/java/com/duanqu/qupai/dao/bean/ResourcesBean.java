/*
 * Bundle of public lists, one of DIYOverlayCategory and six of VideoEditResources, which callers
 * read and write directly without accessors.
 */
package com.duanqu.qupai.dao.bean;

import java.util.List;

/**
 * 压缩资源类对象
 */
public class ResourcesBean {
    public List<DIYOverlayCategory> paster;
    public List<VideoEditResources> mv;
    public List<VideoEditResources> filter;
    public List<VideoEditResources> music;
    public List<VideoEditResources> font;
    public List<VideoEditResources> resources;
    public List<VideoEditResources> mvMusic;

}
