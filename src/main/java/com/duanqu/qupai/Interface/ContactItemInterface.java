/*
 * Items supply a string key through getItemForIndex for indexing them.
 */
package com.duanqu.qupai.Interface;

public interface ContactItemInterface {

    /**
     * 返回item的关键字
     * @return
     */
    String getItemForIndex();
}
