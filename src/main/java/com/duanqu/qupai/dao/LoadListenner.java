/*
 * A load reports either its result with a page id or an error code, each tagged with its LoadType.
 */
package com.duanqu.qupai.dao;

/**
 * 数据加载监听
 */
public interface LoadListenner {
    void onLoadEnd(Object result,int pageId, DataLoader.LoadType loadType);
    void onLoadError(int errorCode,Object result, DataLoader.LoadType loadType);
}
