package com.android.star.filemanager.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date utilities
 */
public final class DateUtil {

	/**
	 * Format date by milliseconds
	 * 
	 * @param milliseconds
	 * 
	 * @return
	 */
	public static String formatDate(long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
}
