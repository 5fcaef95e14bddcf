package com.duanqu.qupai.dao.bean;

/**
 * The reply envelope of the resource calls read with fastjson.
 */
public class Response<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
