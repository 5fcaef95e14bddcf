package com.duanqu.qupai.Interface;

/**
 * Lets callers read, delete from and refresh an adapter's data list.
 */
public interface CommonAdapterHelper {


    /**
     * 获取当前数据列表
     * @return
     */
    Object getItemList();

    /**
     * 删除Item
     * @param key
     */
    void deleteItem(Object key);

    /**
     * 删除Item
     * @param positon
     * @return
     */
    int deleteItem(int positon);

    /**
     *  更新数据
     */
    void notifyChange();




}
