/*
 * Pairs one SQL text with rows of placeholder arguments: getArgs gives the first row for a single
 * execution, and getBachArgs gives all rows for a batch.
 */
package cn.elbenix.common.jdbc.dialect.bean;

/**
 * 带参数的SQL:每一行参数对应SQL的一次执行,按占位符的顺序
 */
public class Sql {

	private final String sql;

	private final Object[][] rows;

	public Sql(String sql, Object[][] rows) {
		this.sql = sql;
		this.rows = rows;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * 第一行参数
	 */
	public Object[] getArgs() {
		// An empty rows array makes this throw ArrayIndexOutOfBoundsException.
		return rows[0];
	}

	/**
	 * 全部参数行(批量执行)
	 */
	public Object[][] getBachArgs() {
		return rows;
	}
}
