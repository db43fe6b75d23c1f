/*
 * Interface for code that produces a model map of named values.
 */
package cn.elbenix.common.freemarker.bean;

import java.util.Map;

public interface ModelLoader{

	public Map<String,Object> execute();
}
