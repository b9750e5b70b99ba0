/*
 * Checks KonUtils.getTimeFormat: a null or negative value shows as "--", and one-digit numbers get
 * a leading zero, as in "13:07".
 */
package ru.xe.kon.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KonUtilsTest {

    @Test
    public void missingOrNegativeTimeReadsDashesAndOneDigitGetsALeadingZero() {
        assertEquals("--:05", KonUtils.getTimeFormat(null, new Integer(5)));
        assertEquals("--:--", KonUtils.getTimeFormat(new Integer(-1), new Integer(-1)));
        assertEquals("13:07", KonUtils.getTimeFormat(new Integer(13), new Integer(7)));
    }
}
