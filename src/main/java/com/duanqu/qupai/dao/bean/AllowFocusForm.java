package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * Reply of the follow-permission call; callers only test that one arrived.
 */
public class AllowFocusForm implements Serializable {
}
