/*
 * Public-field holder pairing a list of SubstanceForm items with an int cursor.
 */
package com.duanqu.qupai.dao.bean;

import java.util.List;

/**
 * 类描述：话题列表
 */
public class TopicModel {
    public List<SubstanceForm> data;
    public int cursor;
}
