/*
 * Loaders receive two listeners and a parameter list through init, while loadData takes a LoadType
 * naming the kind of load.
 */
package com.duanqu.qupai.dao;

import java.util.List;

/**
 * 数据初始化接口
 */
public interface DataLoader {
    enum LoadType{RELOAD,UP,NEXT,QUERY,UPDATE,DELETE,INSERT,SEARCH}
    public void init(LoadListenner loadListenner, ProgressListener progressListener,List<Object> params);
    public void loadData(LoadType mLoadType);
}
