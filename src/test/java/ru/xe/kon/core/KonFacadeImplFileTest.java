package ru.xe.kon.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.me.ui.Phone;

public class KonFacadeImplFileTest {

    @Test
    public void initDataFalseFillsTheStoresFromConstantData() {
        Phone.firstStart();
        KonFacade facade = new KonFacadeImplFile(null);
        facade.initData(false);

        assertArrayEquals(ConstantData.getAdvertisingsFromSource(), facade.getAdvertisings());
        DayInfo expected = ConstantData.getDayInfosFromSource()[2];
        DayInfo day = facade.getDayInfo(new Integer(3));
        assertEquals(expected.getInfo(), day.getInfo());
        assertArrayEquals(expected.getHours(), day.getHours());
        assertArrayEquals(expected.getMinutes(), day.getMinutes());
        assertEquals(ConstantData.getEmagencyInfo(), facade.getEmagencyInfo());
    }
}
