package ru.xe.common.lang;

/**
 * Общий вспомогательный класс.
 */
public class Util {
	/**
	 * Проверяет строку на пустоту.
	 * 
	 * @param s
	 *            - проверяемая строка.
	 * @return true - строка пуста, false - в остальных случаях.
	 */
	@SuppressWarnings("unused")
	public static boolean isEmpty(String s) {
		// Only null and the zero-length string count as empty; a string of spaces does not.
		return s == null || "".equals(s);
	}

	/**
	 * Проверяет массив байтов на пустоту.
	 * 
	 * @param s
	 *            - проверяемый массив.
	 * @return true - массив пуст, false - в остальных случаях.
	 */
	@SuppressWarnings("unused")
	public static boolean isEmpty(byte[] s) {
		return s == null || s.length == 0;
	}
}
