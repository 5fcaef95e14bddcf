package com.duanqu.qupai.dao.local.client;

/**
 * Comparison operators for one query condition, each glossed beside it.
 */
public enum Conditions {

	
	EQ,//等于
	BETWEEN,//在什么之间
	GE,//大于等于
	GT,//大于
	LE,//小于等于
	LIKE,//like
	LT,//小于
	NE,//不等于
	IN,//in
	NOTIN// not in
	;
}
