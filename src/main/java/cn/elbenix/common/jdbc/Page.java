/*
 * Holds paging input, a 1-based page index and a rows-per-page limit, plus a total set after the
 * query, and derives the page's inclusive row range from index and limit.
 */
package cn.elbenix.common.jdbc;

/**
 * 分页参数:页码从1开始,limit为每页行数,total为查询后的总行数
 */
public class Page {

	private long index = 1;

	private int limit = 10;

	/**
	 * Stays null until set, so an unknown total differs from a total of zero.
	 */
	private Long total;

	// SqlServerDialect按这些列排序编号
	private String[] limitKey = new String[0];

	/**
	 * 本页第一行的行号(从1开始,包含)
	 */
	public long getFirstRowNumber() {
		// Index 3 with limit 20 gives (3-1)*20+1 = 41, and getLastRowNumber gives 3*20 = 60.
		return (index - 1) * limit + 1;
	}

	/**
	 * 本页最后一行的行号(包含)
	 */
	public long getLastRowNumber() {
		return index * limit;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public String[] getLimitKey() {
		return limitKey;
	}

	public void setLimitKey(String... limitKey) {
		this.limitKey = limitKey;
	}
}
