/*
 * Copies the bytes of a file from a start offset into a fixed temporary file under the app's
 * default storage path, so one slice can be uploaded on its own; each call overwrites that same
 * temp file.
 */
package com.duanqu.qupai.upload;

import com.duanqu.qupai.app.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CuteFile {
	private static final String cutePath = AppConfig.DEFAULT_SDPATH;

	public File cuteFile(File videoFile, long start, long end) {
		if (videoFile == null || !videoFile.exists())
			return null;

		FileOutputStream fileOutputStream = null;
		RandomAccessFile fileAccessFile = null;
		File partFile = new File(cutePath, "upload_part.temp");
		try {
			fileOutputStream = new FileOutputStream(partFile);
			fileAccessFile = new RandomAccessFile(videoFile, "r");
			fileAccessFile.seek(start);
			int tbyte = 0;
			byte[] b = new byte[1024];
			int len;
			// Reads 1024-byte chunks from start; copying stops only when the running total lands
			// exactly on end (start 0, end 2048 stops after two chunks), otherwise it runs to the
			// end of the file.
			while ((len = fileAccessFile.read(b)) != -1) {
				fileOutputStream.write(b, 0, len);
				tbyte += len;
				if (tbyte + start == end) {
					fileOutputStream.flush();
					break;
				}
			}
			fileOutputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileAccessFile != null) {
				try {
					fileAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return partFile;
	}
}
