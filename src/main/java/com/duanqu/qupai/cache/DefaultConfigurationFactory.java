/*
 * Supplies the default file name generator, a new Md5FileNameGenerator per call.
 */
package com.duanqu.qupai.cache;

import com.duanqu.qupai.cache.naming.FileNameGenerator;
import com.duanqu.qupai.cache.naming.Md5FileNameGenerator;

public class DefaultConfigurationFactory {

    public static FileNameGenerator createFileNameGenerator() {
        return new Md5FileNameGenerator();
    }
}
