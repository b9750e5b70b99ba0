/*
 * Holds one mutable string that the line-cursor helpers read from.
 */
package ru.xe.kon.core;

public class StringWrapper {
	public String data;
}
