/*
 * Tests KonFacadeImplFile on the emulator's record stores. It checks that initData(false) fills
 * them from ConstantData, that each store it writes is closed afterwards, and that saveData keeps
 * every record when a larger save follows a smaller one. Each test first calls Phone.firstStart,
 * which starts with empty in-memory stores.
 */
package ru.xe.kon.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.me.ui.Phone;

public class KonFacadeImplFileTest {

    private static final String[] STORES = {
        KonFacadeImplFile.ADV_FILE_NAME, KonFacadeImplFile.DAY_INFO_TIME_FILE_NAME, KonFacadeImplFile.DAY_INFO_FILE_NAME };

    @Test
    public void initDataFalseFillsTheStoresFromConstantData() {
        Phone.firstStart();
        KonFacade facade = new KonFacadeImplFile(null);
        facade.initData(false);

        assertArrayEquals(ConstantData.getAdvertisingsFromSource(), facade.getAdvertisings());
        DayInfo expected = ConstantData.getDayInfosFromSource()[2];
        // Day numbers start at 1, so day 3 is compared with index 2 of the array.
        DayInfo day = facade.getDayInfo(new Integer(3));
        assertEquals(expected.getInfo(), day.getInfo());
        assertArrayEquals(expected.getHours(), day.getHours());
        assertArrayEquals(expected.getMinutes(), day.getMinutes());
        assertEquals(ConstantData.getEmagencyInfo(), facade.getEmagencyInfo());
    }

    @Test
    public void saveDataClosesTheStoresItWrites() throws Exception {
        Phone.firstStart();
        new KonFacadeImplFile(null).initData(false);
        // MIDP deleteRecordStore throws if a store is missing or still open, so this passes only
        // if initData created and closed all three.
        for (String store : STORES) {
            RecordStore.deleteRecordStore(KonFacadeImplFile.FILE_PREFIX + store);
        }
    }

    @Test
    public void saveDataKeepsEveryRecordWhenTheCountsGrowAfterShrinking() {
        Phone.firstStart();
        KonFacade facade = new KonFacadeImplFile(null);
        String[] advertisings = ConstantData.getAdvertisingsFromSource();
        DayInfo[] days = ConstantData.getDayInfosFromSource();
        facade.saveData(advertisings, days, null);
        // The one-record save shrinks both stores before the full save grows them again; day 31
        // below sits past the shrunk count.
        facade.saveData(new String[] { advertisings[0] }, new DayInfo[] { days[0] }, null);
        facade.saveData(advertisings, days, null);

        assertArrayEquals(advertisings, facade.getAdvertisings());
        assertEquals(days.length, facade.getDayInfos().length);
        assertEquals(days[30].getInfo(), facade.getDayInfo(new Integer(31)).getInfo());
    }
}
