package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * Parsed from a reply whose fields no caller reads.
 */
public class NearUserForm implements Serializable {
}
