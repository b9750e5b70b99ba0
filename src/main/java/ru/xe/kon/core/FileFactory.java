package ru.xe.kon.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Интерфейс для платформозависимых операций получения InputStream'ов и
 * OutputStream'ов данных из файлов.
 * */
public interface FileFactory {

	/**
	 * Открывает файл для записи.
	 * 
	 * @param fileName
	 *            - имя файла
	 * @return OutputStream переданного файла для записи данных.
	 * @throws IOException
	 *             при ошибке открытия файла
	 */
	OutputStream openFileOutput(String fileName) throws IOException;

	/**
	 * Открывает файл для чтения.
	 * 
	 * @param fileName
	 *            - имя файла
	 * @return InputStream переданного файла с данными для чтения.
	 * @throws IOException
	 *             при ошибке открытия файла
	 */
	InputStream openFileInput(String fileName) throws IOException;
}
