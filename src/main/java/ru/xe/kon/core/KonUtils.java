/*
 * Turns times and the current date into display strings, with two-digit fields and a "--"
 * placeholder for unknown values.
 */
package ru.xe.kon.core;

import java.util.Calendar;
import java.util.Date;

public class KonUtils {
	/**
	 * Null or negative gives "--"; 7 gives "07"; numbers of three or more digits are kept whole.
	 */
	public static String getTwoDigitFormat(Integer t) {
		String result;
		int i = t == null ? -1 : t.intValue();
		if (i >= 0) {
			result = String.valueOf(i);
			if (result.length() == 1) {
				result = "0" + result;
			}
		} else {
			result = "--";
		}
		return result;
	}
	
	/**
	 * Example: 9 and 5 give "09:05"; an hour of -1 gives "--:05".
	 */
	public static String getTimeFormat(Integer h, Integer m) {
		return getTwoDigitFormat(h) + ":" + getTwoDigitFormat(m);
	}

	/**
	 * Produces dd.MM.yyyy from the default calendar; Calendar.MONTH counts from 0, hence the +1.
	 */
	public static String getCurrentDate() {
		StringBuffer result = new StringBuffer();
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int d = c.get(Calendar.DATE);
		if (d < 10) {
			result.append("0");
		}
		result.append(String.valueOf(d));
		result.append(".");
		d = c.get(Calendar.MONTH) + 1;
		if (d < 10) {
			result.append("0");
		}
		result.append(String.valueOf(d));
		result.append(".");
		result.append(String.valueOf(c.get(Calendar.YEAR)));
		return result.toString();
	}

}
