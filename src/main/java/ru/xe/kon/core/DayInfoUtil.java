package ru.xe.kon.core;

import ru.xe.kon.core.model.DayInfo;

/**
 * Вспомогательный класс для преобразования данных полученных с сервера и данных
 * хранящихся отдельно.
 */
public class DayInfoUtil {

	/**
	 * The layout is seven hour bytes, then seven minute bytes, then the text in the default
	 * charset. byteValue keeps only the low 8 bits, so only values 0..127 read back unchanged.
	 */
	public static byte[] getByteArray(DayInfo dayInfo) {
		byte[] info = dayInfo.getInfo().getBytes();
		byte[] result = new byte[info.length + 14];
		int j = 0;

		Integer[] times = dayInfo.getHours();
		for (int i = 0; i < times.length; i++) {
			result[j] = times[i].byteValue();
			j++;
		}
		times = dayInfo.getMinutes();
		for (int i = 0; i < times.length; i++) {
			result[j] = times[i].byteValue();
			j++;
		}
		// текст идет после часов и минут
		for (int i = 0; i < info.length; i++) {
			result[j] = info[i];
			j++;
		}
		return result;

	}

	public static DayInfo getDayInfo(byte[] input) {
		DayInfo dayInfo = new DayInfo();
		// The input needs at least 14 bytes; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		int j = 0;
		// распределяем данные
		Integer[] times = new Integer[7];
		for (int i = 0; i < 7; i++) {
			times[i] = new Integer(input[j]);
			j++;
		}
		dayInfo.setHours(times);

		times = new Integer[7];
		for (int i = 0; i < 7; i++) {
			times[i] = new Integer(input[j]);
			j++;
		}
		dayInfo.setMinutes(times);

		// текст закодирован getBytes() в getByteArray, так же его и декодируем
		String sInfo = new String(input, 14, input.length - 14);
		dayInfo.setInfo(sInfo);
		return dayInfo;
	}

	/** перейдем к беззнаковым байтикам */
	public static int dayInfoSize(byte[] bytes) {
		return dayInfoSize(bytes[0], bytes[1]);
	}

	/**
	 * Reads a big-endian unsigned pair: b1=1 and b2=-56 give 1*256+200=456.
	 */
	public static int dayInfoSize(byte b1, byte b2) {

		int i1 = 0;// старший байт
		int i2 = 0;// младший байт
		i1 = b1;
		if (i1 < 0)
			i1 = i1 + 256;// переходим к беззнаковым байтикам
		i2 = b2;
		if (i2 < 0)
			i2 = i2 + 256;
		return dayInfoSize(i1, i2);
	}

	public static int dayInfoSize(int i1, int i2) {
		if (i1 >= 0 && i2 >= 0) {
			return i1 * 256 + i2;
		} else {
			return 0;
		}
	}

	public static byte[] dayInfoSizeToByteArray(byte[] bytes) {
		byte[] result = new byte[2];
		int length = bytes.length;
		// This is the inverse of dayInfoSize: 456 gives {1, -56}. Only lengths up to 65535 fit in
		// two bytes.
		result[0] = (byte) (length / 256);
		length = length % 256;
		result[1] = (byte) length;
		return result;
	}

}
