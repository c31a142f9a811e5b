/*
 * String helpers: byte counts formatted as megabytes with one decimal, e.g. 1572864 bytes gives
 * 1.5M, and detection of any character in SPECIAL_STR.
 */
package com.Xt.WawaCartoon.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/** 反馈等输入中不允许出现的特殊字符 */
	private static final Pattern SPECIAL_STR = Pattern.compile("[<>'\"\\\\%&;`$^*|{}\\[\\]=]");

	/**
	 * 字节数转为兆,保留一位小数,如"1.5M"
	 * 
	 * @param iBytes
	 * @return
	 */
	public static String byte2Million(int iBytes) {
		// Locale.US keeps the decimal separator a dot on devices whose locale uses a comma.
		return String.format(Locale.US, "%.1fM", iBytes / 1024f / 1024f);
	}

	/**
	 * 是否含有特殊字符
	 * 
	 * @param str
	 * @return 含有时返回true
	 */
	public static boolean checkSpecialStr(String str) {
		return SPECIAL_STR.matcher(str).find();
	}
}
