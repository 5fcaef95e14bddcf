package com.duanqu.qupai.dao.local.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of query conditions. A leaf holds one item; an inner node joins its left and right
 * subtrees with its relation (NOT negates its one subtree).
 */
public class WhereNode {

	public WhereItem item;

	public ConditionRelation relation = ConditionRelation.NONE;

	public WhereNode left;

	public WhereNode right;

	/**
	 * Builds a tree from a chain of conditions. Each condition, and each and(a, b), is put on a
	 * stack; or() joins the last two entries with OR; build() joins whatever is left with AND. So
	 * eq(a).eq(b).or().ne(c) means (a OR b) AND c.
	 */
	public static class WhereBuilder {

		private final List<WhereNode> stack = new ArrayList<WhereNode>();

		private WhereBuilder push(Conditions condition, String column, Object value) {
			WhereNode node = new WhereNode();
			node.item = new WhereItem(condition, column, value);
			stack.add(node);
			return this;
		}

		public WhereBuilder eq(String column, Object value) {
			return push(Conditions.EQ, column, value);
		}

		public WhereBuilder ne(String column, Object value) {
			return push(Conditions.NE, column, value);
		}

		public WhereBuilder gt(String column, Object value) {
			return push(Conditions.GT, column, value);
		}

		public WhereBuilder ge(String column, Object value) {
			return push(Conditions.GE, column, value);
		}

		public WhereBuilder lt(String column, Object value) {
			return push(Conditions.LT, column, value);
		}

		public WhereBuilder le(String column, Object value) {
			return push(Conditions.LE, column, value);
		}

		/**
		 * Matches values that contain the given text.
		 */
		public WhereBuilder like(String column, Object value) {
			return push(Conditions.LIKE, column, value);
		}

		public WhereBuilder in(String column, Object[] values) {
			return push(Conditions.IN, column, values);
		}

		public WhereBuilder notIn(String column, Object[] values) {
			return push(Conditions.NOTIN, column, values);
		}

		public WhereBuilder and(WhereNode left, WhereNode right) {
			stack.add(join(ConditionRelation.AND, left, right));
			return this;
		}

		/**
		 * Joins the last two conditions with OR; with fewer than two it does nothing.
		 */
		public WhereBuilder or() {
			int n = stack.size();
			if (n >= 2) {
				WhereNode right = stack.remove(n - 1);
				WhereNode left = stack.remove(n - 2);
				stack.add(join(ConditionRelation.OR, left, right));
			}
			return this;
		}

		/**
		 * Null when no condition was given.
		 */
		public WhereNode build() {
			WhereNode result = null;
			for (WhereNode node : stack) {
				result = result == null ? node : join(ConditionRelation.AND, result, node);
			}
			return result;
		}

		private static WhereNode join(ConditionRelation relation, WhereNode left, WhereNode right) {
			WhereNode node = new WhereNode();
			node.relation = relation;
			node.left = left;
			node.right = right;
			return node;
		}
	}
}
