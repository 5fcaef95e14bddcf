/*
 * Holds a paster's local state code and the path of its local compressed file, and reports whether
 * that file can be used from disk.
 */
package com.duanqu.qupai.editor;

import android.text.TextUtils;

import java.io.File;

public class PasterLocalInfo {
	
	/**是否是本地数据，并且是否可用,1为本地存在，2为正在下载，3为下载失败，0为纯线上数据*/
	private int isLocal;
	/**本地压缩文件路径*/
	private String localPath;
	
	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		if(!TextUtils.isEmpty(localPath) && localPath.startsWith("file://")){
			localPath = localPath.substring("file://".length());
		}
		this.localPath = localPath;
	}
	
	public boolean isFileExits(){
		boolean exits = false;
		// Only state 1 with a non-empty path checks the disk; any other case returns false.
		if(isLocal == 1 && !TextUtils.isEmpty(localPath)){
			File file = new File(localPath);
			exits = file.exists();
		}
		return exits;
	}
}
