package cn.elbenix.common.jdbc;

/**
 * Column value kinds: date, number, string.
 */
enum DB_DATA_TYPE{
	D,//date 日期
	N,//number 数字
	S,//string 字符
	;
}
