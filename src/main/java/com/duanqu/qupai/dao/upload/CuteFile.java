/*
 * Copies bytes from position up to end of a file into a fixed temp file under
 * FileUtil.DEFAULT_SDPATH, one upload part per call.
 */
package com.duanqu.qupai.dao.upload;

import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CuteFile {
	// 分割视频文件
		public File cuteFile(File file, long position, long end) {
			if (file != null && file.exists()) {
				// Every call reuses this name, so each part overwrites the previous one.
				File tempFile = new File(FileUtil.DEFAULT_SDPATH,
						"upload_part.temp");
				FileOutputStream os = null;
				RandomAccessFile rfs = null;
				try {
					os = new FileOutputStream(tempFile);
					rfs = new RandomAccessFile(file, "r");
					rfs.seek(position);
					byte[] b = new byte[1024];
					int count = 0;
					int offset = 0;
					while (true) {
						// never read past the requested end position
						int toRead = b.length;
						// For position 1000 and end 3500 this reads 1024, then 1024, then 452
						// bytes, stopping at 3500. If end is not past position, remaining stays
						// non-positive and copying runs to the end of the file.
						long remaining = end - position - count;
						if (remaining > 0 && remaining < toRead) {
							toRead = (int) remaining;
						}
						offset = rfs.read(b, 0, toRead);
						if (offset == -1) {
							break;
						}
						os.write(b, 0, offset);
						count += offset;
						if (position + count == end) {
							os.flush();
							break;
						}
					}
					os.flush();
					os.close();
					rfs.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					tempFile = null;
				} catch (IOException e) {
					e.printStackTrace();
					tempFile = null;
				} finally{
					if(os!=null){
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(rfs!=null){
						try {
							rfs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return tempFile;
			}
			// A null or missing source is returned as is, and no part is made.
			return file;
		}
}
