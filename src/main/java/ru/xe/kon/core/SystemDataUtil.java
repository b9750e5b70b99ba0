/*
 * Turns the system data string array into bytes and back, joining the fields with '#' and using
 * the platform default charset both ways. getSysData undoes getByteArray as long as no field
 * contains '#', since every '#' is taken as a separator.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.model.SystemDataField;

public class SystemDataUtil {
	
	public static String[] getSysData(byte[] data) {
		// When the data has fewer separators than fields, the remaining entries stay null; any
		// text after the last expected field is ignored.
		String[] result = new String[SystemDataField.LENGTH];
		// декодируем так же, как getByteArray кодирует; "#" в конце закрывает последнее поле
		String dataString = new String(data) + "#";
		int pos;
		
		for (int i = 0; i < SystemDataField.LENGTH; i++) {
			pos = dataString.indexOf("#");
			if (pos >= 0) {
				result[i] = dataString.substring(0, pos);
				dataString = dataString.substring(pos + 1);
			}
		}
		return result;
	}
	
	/**
	 * A null element is appended as the text "null", and a '#' inside a field moves every later
	 * field one place on decoding.
	 */
	public static byte[] getByteArray(String[] sysData) {
		StringBuffer resultString;
		resultString = new StringBuffer(sysData[0]);
		for (int i = 1; i < sysData.length; i++) {
			resultString.append("#");
			resultString.append(sysData[i]);
		}
		return resultString.toString().getBytes();
	}

}
