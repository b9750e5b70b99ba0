/*
 * Checks that a DayInfo taken from ConstantData survives being written by DayInfoUtil.getByteArray
 * and read back by getDayInfo, with its info text, hours and minutes unchanged.
 */
package ru.xe.kon.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.xe.kon.core.model.DayInfo;

public class DayInfoUtilTest {

    @Test
    public void cyrillicDayTextReadsBackAsWritten() {
        DayInfo day = ConstantData.getDayInfosFromSource()[4];
        DayInfo read = DayInfoUtil.getDayInfo(DayInfoUtil.getByteArray(day));
        assertEquals(day.getInfo(), read.getInfo());
        assertArrayEquals(day.getHours(), read.getHours());
        assertArrayEquals(day.getMinutes(), read.getMinutes());
    }
}
