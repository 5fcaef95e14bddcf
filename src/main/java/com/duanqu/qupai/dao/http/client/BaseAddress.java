/*
 * Picks the base URL that HttpClient puts in front of a relative request path.
 */
package com.duanqu.qupai.dao.http.client;

public enum BaseAddress {
    NORMAL, UPLOAD,LIVE
}
