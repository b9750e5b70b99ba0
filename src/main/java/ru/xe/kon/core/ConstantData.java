package ru.xe.kon.core;

import ru.xe.kon.core.model.DayInfo;

/**
 * Класс постоянных данных.
 * */
public class ConstantData {

	/**
	 * Выборка бегущих строк.
	 * @return массив бегущих строк
	 * */
	public static String[] getAdvertisingsFromSource() {
		// A new array is built on every call, so callers may change it freely.
		String[] advertising = new String[3];
		advertising[0] = "1По вопросам размещения рекламы обращаться по тел. 9999999";
		advertising[1] = "1Зайдите на наш сайт www.site.example";
		advertising[2] = "1Ноудбуки, планшеты, локальные сети. Альфа-Сервис www.alfa-service.example";
		return advertising;
	}

	/**
	 * Выборка объявлений
	 * @return массив объявлений
	 * */
	public static DayInfo[] getDayInfosFromSource() {
		// One entry per day of a 31-day month. Day n gets info ending in "_n", and all seven hours
		// and minutes equal n; for example, day 5 gives 5 everywhere.
		DayInfo[] dayInfos = new DayInfo[31];
		// возвращаем тестовые данные
		for (int i = 0; i < 31; i++) {
			DayInfo dayInfo = new DayInfo();
			dayInfo
					.setInfo(new StringBuffer().append(
							"Лушее дело - то, которое делается постоянно_")
							.append(String.valueOf(i + 1)).toString());
			Integer[] minutes = new Integer[7];
			Integer[] hours = new Integer[7];
			for (int j = 0; j < 7; j++) {
				minutes[j] = new Integer(i + 1);
				hours[j] = new Integer(i + 1);
			}
			dayInfo.setHours(hours);
			dayInfo.setMinutes(minutes);
			dayInfos[i] = dayInfo;
		}
		return dayInfos;
	}

	/**
	 * Выборка экстренных сообщений
	 * @return текстовая строка экстренного сообщения.
	 * */
	public static String getEmagencyInfo() {
		// возвращаем неизменную строку
		return "Константаная информация";
	}
}
