package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * Reply of the upload meta call; callers only test that one arrived.
 */
public class UploadMata implements Serializable {
}
