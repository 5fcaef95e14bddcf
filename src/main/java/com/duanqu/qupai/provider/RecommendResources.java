package com.duanqu.qupai.provider;

import com.duanqu.qupai.dao.bean.DIYOverlayCategory;
import com.duanqu.qupai.dao.bean.VideoEditResources;

import java.util.List;

/**
 * The recommended resources of one sync: per kind the list, the ids the server dropped, and the
 * version the list belongs to. Pasters come as categories (pasterCategoryList) and as the
 * categories whose pasters changed (pasterList), each with its pasters.
 */
public class RecommendResources {

	public List<DIYOverlayCategory> pasterCategoryList;
	public List<DIYOverlayCategory> pasterList;
	public List<Long> pasterDels;
	public int paster;

	public List<VideoEditResources> musicList;
	public List<Long> musicDels;
	public int music;

	public List<VideoEditResources> mvList;
	public List<Long> mvDels;
	public int mv;
}
