/*
 * Narrows the extension filter to files whose last-modified time is after the range begin and no
 * later than its end.
 */
package com.duanqu.qupai.gallery;

import java.io.File;

public class ModificationRangeFilter extends DefaultFilter {
	private long _ModifiedAfter;
	private long _ModifiedBefore;

	public long getModificationRangeBegin() {
		return this._ModifiedAfter;
	}

	public long getModificationRangeEnd()
	{
		return this._ModifiedBefore;
	}
	
	public void setModificationRange(long b, long e) {
		this._ModifiedAfter = b;
		this._ModifiedBefore = e;
	}
	
	@Override
	public boolean accept(File f) {
		long t = f.lastModified();
		// Both bounds start at 0, so nothing passes until setModificationRange is called.
		return (t > _ModifiedAfter && t <= _ModifiedBefore) && super.accept(f);
	}


}
