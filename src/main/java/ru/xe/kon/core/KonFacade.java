package ru.xe.kon.core;

import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.DayInfo;

/**
 * Интерфейс для взаимодействия с ядром приложения.
 * */
public interface KonFacade {

	/**
	 * Сохраняет на устройстве пользователя данные которые мы получили с сервера
	 * 
	 * @param advertising
	 *            - массив информации для бегущей строки рекламы
	 * @param dayInfos
	 *            - массив объявлений на каждый день
	 * @param emagency
	 *            - аварийное сообщение
	 */
	void saveData(String[] advertising, DayInfo[] dayInfos, String emagency);

	/** Возвращает массив информации для бегущей строки рекламы. */
	String[] getAdvertisings();

	/** Возвращает массив объявлений на каждый день. */
	DayInfo[] getDayInfos();

	/** Возвращает объявление по номеру дня. */
	DayInfo getDayInfo(Integer day);

	/** Возвращает аварийное сообщение. */
	String getEmagencyInfo();

	/**
	 * Инициализирует данные приложения.
	 * @param process
	 *            - флаг процесса
	 * */
	void initData(boolean process);

	/**
	 * Инициализирует данные приложения.
	 * */
	void initData();

	/** Запускает процесс получения данных с сервера. */
	void gettingDataFromServer(boolean process);

	/** Возвращает системные данные. */
	String[] getSysData();

	/**
	 * Сохраняет системные данные.
	 * 
	 * @param sysData
	 *            - что собственно сохранить
	 * */
	void saveSysData(String[] sysData);

	/** Возвращает массив строковых значений названий дней недели. */
	String[] getDaysNames();

	/** Возвращает массив листинга дней с временем. */
	String[][] getFullTimeTable();

	/** Возвращает массив городов. */
	City[] getCities();

	/** Обновляет информацию по городам. */
	void updateCities();

}
