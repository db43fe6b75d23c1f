/*
 * Logical connectors; toString gives the space-padded SQL keyword for joining conditions.
 */
package cn.elbenix.common.jdbc;

enum Er{
	and{
		protected String er(){
			return " and ";
		}
	},or{
		protected String er(){
			return " or ";
		}
	},
	;
	
	protected abstract String er();
	
	public String toString(){
		return er();
	}
}
