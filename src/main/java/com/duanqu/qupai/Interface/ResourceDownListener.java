/*
 * Callback fired when the resource with the given id finishes downloading.
 */
package com.duanqu.qupai.Interface;

public interface ResourceDownListener {
    /**
     * 资源下载成功
     */
    void downLoadSuccess( long resourceId);

}
