package com.duanqu.qupai.dao.local.client;

/**
 * One condition of a query: a column, a comparison and the value compared with. The value goes
 * to the database as a parameter.
 */
public class WhereItem {

	public Conditions condition;

	public String column;

	/**
	 * For IN and NOT IN an array of values, for BETWEEN an array of the two bounds.
	 */
	public Object value;

	public WhereItem(Conditions condition, String column, Object value) {
		this.condition = condition;
		this.column = column;
		this.value = value;
	}

	/**
	 * An equality condition.
	 */
	public WhereItem(String column, Object value) {
		this(Conditions.EQ, column, value);
	}
}
