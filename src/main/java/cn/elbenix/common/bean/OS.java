/*
 * Maps the JVM's os.name property to a constant by lowercase substring match; only WINDOWS, LINUX
 * and UNIX are ever returned, otherwise null.
 */
package cn.elbenix.common.bean;

import java.util.Properties;

public enum OS {
	// 定义Linux
	LINUX,
	// 定义Unix
	UNIX,
	// 定义Windows
	WINDOWS,
	// 定义Mac
	MAC,
	IOS,
	ANDROID;

	public static OS get() {
		Properties props = System.getProperties();
		String name = props.getProperty("os.name").toLowerCase();
		if (name.contains("windows")) {
			return WINDOWS;
		} else if (name.contains("linux")) {
			return LINUX;
		} else if (name.contains("unix")) {
			return UNIX;
		} else {
			return null;
		}
	}
}
