package com.android.star.filemanager.util;

/**
 * String utilities
 */
public final class StringUtil {

	/**
	 * Check if specified string is empty
	 * 
	 * @param s
	 * 
	 * @return
	 */
	public static boolean isEmpty(String s) {
		if (s == null || "".equals(s)) {
			return true;
		}
		return false;
	}
}
