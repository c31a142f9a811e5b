/*
 * Prints a message to standard output only while ConstantsUtil.DEBUG is true.
 */
package com.Xt.WawaCartoon.util;

/**
 * 日志输出工具类
 *
 */
public class LogUtil {
	public static void Log(String sLogData) {
		if (ConstantsUtil.DEBUG) {
			System.out.println(sLogData);
		}
	}
}
