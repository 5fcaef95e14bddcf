/*
 * Accepts a file only when its absolute path ends with the configured extension and, if a
 * thumbnail extension is set, a regular file also exists at that path with the thumbnail extension
 * appended.
 */
package com.duanqu.qupai.gallery;

import java.io.File;
import java.io.FileFilter;

public class DefaultFilter implements FileFilter{
	private String _Extension;
	private String _ThumbnailExtension;

	public void setThumbnailExtension(String e){
		this._ThumbnailExtension = e;
	}
	
	public String getThumbnailExtension(){
		return this._ThumbnailExtension;
	}
	
	public void setExtension(String e) {
		this._Extension = e;
	}

	@Override
	public boolean accept(File f) {
		// setExtension must be called before filtering, because endsWith throws on a null suffix.
		if (f.getAbsolutePath().endsWith(this._Extension)) {
			if(this._ThumbnailExtension != null)
			{
				File t = new File(f.getAbsolutePath()+this._ThumbnailExtension);
				if(!t.isFile())
					return false;
			}
			return true;
		}
		return false;
	}

}
