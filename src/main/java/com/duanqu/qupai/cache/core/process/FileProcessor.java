package com.duanqu.qupai.cache.core.process;

import java.io.File;
import java.io.IOException;

/**
 * Turns a downloaded file into what the caller wants (an unpacked folder, say); runs on the
 * download thread. The result is what the listener gets.
 */
public interface FileProcessor {

    File process(File downloaded) throws IOException;
}
