/*
 * Plain data holder that pairs a category id with its list of paster resources.
 */
package com.duanqu.qupai.provider;

import com.duanqu.qupai.dao.bean.VideoEditResources;

import java.util.List;

public class OverlayCategory {

    public int categoryId;

    public List<VideoEditResources> pasters;
}
