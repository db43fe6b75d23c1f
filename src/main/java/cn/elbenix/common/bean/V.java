/*
 * Holds shared constants and singletons: separator strings, a path separator and a line separator
 * read once at class load, number formats, a logger, a fixed pool of ten threads, and a Gson
 * instance with the same date pattern Rjx uses by default but always serializing nulls.
 */
package cn.elbenix.common.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * DecimalFormat is not thread-safe, so the shared FTM_INT and FMT_FLT instances need outside
 * synchronization across threads; FMT_FLT formats 3.14159 as 3.14.
 */
public class V {
	// 定义FTP路径分隔符
	public static final String FTP_FILE_SEPARATOR = "/";
	// 定义空格
	public static final String SPACE = " ";
	// 定义双空格
	public static final String SPACE_DOUBLE = "  ";
	// 定义破折号
	public static final String BAR = "-";
	// 定义美元符
	public static final String $ = "$";
	// 定义双破折号
	public static final String BAR_DOUBLE = BAR + BAR;
	// 定义点
	public static final String POINT = ".";
	// 定义双点
	public static final String POINT_DOUBLE = POINT + POINT;
	// 定义路径分隔符，不同系统采用不同路径分隔符
	public static final String FILE_SEPARATOR = File.separator;
	// 定义行分隔符
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	// 定义双行分隔符
	public static final String LINE_SEPARATOR_DOUBLE = LINE_SEPARATOR + LINE_SEPARATOR;
	// 定义整数格式
	public static final DecimalFormat FTM_INT = new DecimalFormat("###");
	// 定义浮点数格式
	public static final DecimalFormat FMT_FLT = new DecimalFormat("###.##");
	// 定义日志
	public static final Logger logger = Logger.getLogger(V.class);
	// 定义辅助线程池
	public static final ExecutorService pool = Executors.newFixedThreadPool(10);
	// 操作系统编码
	public static final String SYSTEM_ENCODE_NAME = System.getProperty("sun.jnu.encoding");
	// 定义JSON处理组件
	public static final Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
			.serializeNulls()
			.disableHtmlEscaping()
			.create();
}
