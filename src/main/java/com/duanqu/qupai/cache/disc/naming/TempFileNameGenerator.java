package com.duanqu.qupai.cache.disc.naming;

import com.duanqu.qupai.cache.naming.FileNameGenerator;
import com.duanqu.qupai.cache.naming.Md5FileNameGenerator;

/**
 * Names the file a download is written to before it is complete: the MD5 name with ".tmp".
 */
public class TempFileNameGenerator implements FileNameGenerator {

    private final Md5FileNameGenerator md5 = new Md5FileNameGenerator();

    @Override
    public String generate(String imageUri) {
        return md5.generate(imageUri) + ".tmp";
    }
}
