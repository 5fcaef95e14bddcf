/*
 * Names a cache file by the decimal string of the key's hashCode.
 */
package com.duanqu.qupai.cache.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String key) {
        return String.valueOf(key.hashCode());
    }

}
