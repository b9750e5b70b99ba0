/*
 * Checks that six system-data strings, Cyrillic text included, come back unchanged and in order
 * after SystemDataUtil.getByteArray and getSysData.
 */
package ru.xe.kon.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SystemDataUtilTest {

    @Test
    public void sixFieldsWithCyrillicTextReadBackAsWritten() {
        String[] sysData = { "Срочная информация", "5", "42", "11", "2026", "true" };
        assertArrayEquals(sysData, SystemDataUtil.getSysData(SystemDataUtil.getByteArray(sysData)));
    }
}
