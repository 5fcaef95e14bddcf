/*
 * Enumerates four relation constants, AND, OR, NOT and NONE, with no logic.
 */
package com.duanqu.qupai.dao.local.client;

public enum ConditionRelation {

	AND, OR, NOT,NONE
}
