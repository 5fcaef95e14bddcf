/*
 * Request methods; HttpLoader dispatches only GET and POST and sends nothing for the others.
 */
package com.duanqu.qupai.dao.http.client;

public enum  RequestType {
    GET(),POST(),HEAD(),PUT()
}
