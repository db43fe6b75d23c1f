/*
 * Holds the rows of each result set and the update counts of one multi-result execution, each in
 * the order returned, keeping the passed lists by reference.
 */
package cn.elbenix.common.jdbc;

import java.util.List;
import java.util.Map;

/**
 * 多结果集的返回:各结果集的行与各更新计数,按返回的顺序
 */
public class ResultMutil {

	private final List<List<Map<String, Object>>> datas;

	private final List<Integer> counts;

	public ResultMutil(List<List<Map<String, Object>>> datas, List<Integer> counts) {
		this.datas = datas;
		this.counts = counts;
	}

	public List<List<Map<String, Object>>> getDatas() {
		return datas;
	}

	public List<Integer> getCounts() {
		return counts;
	}
}
