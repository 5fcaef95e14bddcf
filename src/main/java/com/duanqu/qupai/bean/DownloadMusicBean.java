/*
 * Serializable holder for a music download's file name, music URL and image URL. The empty
 * constructor leaves all three null until the setters fill them, and the getters return them
 * unchanged.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

public class DownloadMusicBean implements Serializable{
	
	private static final long serialVersionUID = -1123409872298763012L;
	
	private String fileName;
	private String musicUrl;
	private String imageUrl;
	
	public DownloadMusicBean()
	{
		
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void setMusicUrl(String musicUrl)
	{
		this.musicUrl = musicUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public String getFileName()
	{
		return fileName;
	}

	public String getMusicUrl()
	{
		return musicUrl;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

}
