/*
 * Holds only int constants that number system data fields from 0 to 5.
 */
package ru.xe.kon.core.model;

public final class SystemDataField {

    public static final int EMANGENCY_INFO = 0;
    public static final int CITY = 1;
    public static final int APPLICATION_ID = 2;
    public static final int CURRENT_MONTH = 3;
    public static final int CURRENT_YEAR = 4;
    public static final int DATA_LOADED = 5;
    /**
     * One past the last index, so it equals the field count.
     */
    public static final int LENGTH = 6;
}
