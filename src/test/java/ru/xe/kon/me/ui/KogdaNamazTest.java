/*
 * Drives the KogdaNamaz MIDlet headless through Phone and checks its screens against the
 * prayer-times server that Phone starts in-process. It covers the main form after a first start
 * and a later start, a new month fetched after an offline failure, the advertising rotation, the
 * menu, the month table and the settings city list. Inside Phone.offline the phone's HTTP reaches
 * a closed port, so every request fails and only stored data can be shown. Times are compared as
 * Phone.time formats them: "hh:mm" from the server's hours and minutes for a city and a date.
 */
package ru.xe.kon.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.xe.kon.me.ui.Phone.SERVER;
import static ru.xe.kon.me.ui.Phone.time;
import static ru.xe.kon.me.ui.Phone.waitFor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;
import org.netbeans.microedition.lcdui.SimpleTableModel;

import ru.xe.kon.core.KonFacade;
import ru.xe.kon.core.KonFacadeImplFile;
import ru.xe.kon.core.model.SystemDataField;

public class KogdaNamazTest {

    /**
     * Row labels in the order of the server's seven times, compared with column 0 of both tables.
     */
    private static final String[] PRAYERS = { "Фаджр", "Восход", "Зенит", "Зухр", "Аср", "Магриб", "Иша" };

    /**
     * The model is read as getValue(column, row): column 0 holds the prayer name and column 1
     * today's time for the city.
     */
    private static void assertTodaysTimes(KogdaNamaz midlet, int cityId) {
        int[][] times = SERVER.times(cityId, LocalDate.now());
        for (int i = 0; i < 7; i++) {
            assertEquals(PRAYERS[i], midlet.getTableModel1().getValue(0, i));
            assertEquals(PRAYERS[i], time(times, i), midlet.getTableModel1().getValue(1, i));
        }
    }

    private static String emergency() {
        return SERVER.section("emergency").get(0);
    }

    @Test
    public void firstStartShowsTodaysTimesAndLinesFromTheServer() throws Exception {
        KogdaNamaz midlet = Phone.firstStart();
        // Read by reflection because the field is private.
        Field waitScreen = KogdaNamaz.class.getDeclaredField("waitScreen");
        waitScreen.setAccessible(true);
        assertNotNull("the data was not loaded behind the wait screen", waitScreen.get(midlet));

        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals("Расписание на " + today + ":", midlet.getTableItem().getLabel());
        assertTodaysTimes(midlet, 1);
        // Today's day of month selects the info line, counted from 0.
        assertEquals(SERVER.section("info").get(LocalDate.now().getDayOfMonth() - 1), midlet.getStringItem().getText());
        // Only membership is checked, because the test does not fix which advertising line is
        // shown first.
        assertTrue(SERVER.section("advertising").contains(midlet.getStringItem1().getText()));
        assertEquals(emergency(), midlet.getStringItem2().getText());
    }

    @Test
    public void laterStartInTheSameMonthShowsTheStoredData() throws Exception {
        Phone.firstStart();
        String emergency = emergency();
        // No server answers here, so the times and the emergency text must come from the stores
        // written by the first start.
        Phone.offline(() -> {
            KogdaNamaz midlet = Phone.laterStart();
            assertTodaysTimes(midlet, 1);
            assertEquals(emergency, midlet.getStringItem2().getText());
        });
    }

    @Test
    public void laterStartInANewMonthThatFailsOfflineLoadsTheMonthOnTheNextStart() throws Exception {
        Phone.firstStart();
        KonFacade facade = new KonFacadeImplFile(null);
        facade.initData(false); // the stored month's times are not the server's
        String[] sysData = facade.getSysData();
        // For example, in March (3 + 10) % 12 = 1, and in January (1 + 10) % 12 = 11.
        sysData[SystemDataField.CURRENT_MONTH] = String.valueOf((LocalDate.now().getMonthValue() + 10) % 12); // the month before
        facade.saveSysData(sysData);
        // This start sees a new month but cannot reach the server. The next start is online and
        // must then show the server's times, not the ConstantData ones.
        Phone.offline(Phone::laterStart);
        assertTodaysTimes(Phone.laterStart(), 1);
    }

    @Test
    public void firstStartWithoutServerShowsNoTimesAndTheConnectionErrorThenSettingsLoadTheCities() throws Exception {
        // A one-element array lets the lambda hand the MIDlet out to the code that runs after
        // Phone.offline.
        KogdaNamaz[] started = new KogdaNamaz[1];
        Phone.offline(() -> {
            KogdaNamaz midlet = started[0] = Phone.firstStart();
            for (int i = 0; i < 7; i++) {
                assertEquals("--:--", midlet.getTableModel1().getValue(1, i));
            }
            assertTrue(midlet.getStringItem2().getText(), midlet.getStringItem2().getText().contains("ConnectException"));
        });
        // Opened after offline returns, so the city list comes from the server.
        openSettings(started[0]);
        assertEquals(SERVER.section("cities").size(), started[0].getChoiceGroup().size());
    }

    @Test
    public void informMovesToTheNextAdvertisingAndWrapsAround() throws Exception {
        KogdaNamaz midlet = Phone.firstStart();
        List<String> advertising = SERVER.section("advertising");
        int first = advertising.indexOf(midlet.getStringItem1().getText());
        // After size presses the rotation has wrapped back to the first line; (first + i) % size
        // gives each expected line.
        for (int i = 1; i <= advertising.size(); i++) {
            midlet.commandAction(midlet.getHelpCommand(), midlet.getForm());
            assertEquals(advertising.get((first + i) % advertising.size()), midlet.getStringItem1().getText());
        }
    }

    @Test
    public void menuOpensTheListAndScheduleGoesBack() {
        KogdaNamaz midlet = Phone.firstStart();
        midlet.commandAction(midlet.getExitCommand(), midlet.getForm());
        waitFor(midlet, midlet.getList());

        midlet.getList().setSelectedIndex(0, true);
        midlet.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, midlet.getList());
        waitFor(midlet, midlet.getForm());
    }

    @Test
    public void monthTableHoldsEveryDaysTimes() {
        KogdaNamaz midlet = Phone.firstStart();
        // OK on stringItem4 opens the month table on form2.
        midlet.commandAction(midlet.getOkCommand2(), midlet.getStringItem4());
        waitFor(midlet, midlet.getForm2());

        SimpleTableModel table = midlet.getTableModel2();
        LocalDate today = LocalDate.now();
        int days = today.lengthOfMonth();
        // There is one column per day plus label column 0, named "День"; day columns are named "1"
        // onward.
        assertEquals(days + 1, table.getColumnCount());
        assertEquals(7, table.getRowCount());
        assertEquals("День", table.getColumnName(0));
        for (int day = 1; day <= days; day++) {
            assertEquals(String.valueOf(day), table.getColumnName(day));
            int[][] times = SERVER.times(1, today.withDayOfMonth(day));
            for (int i = 0; i < 7; i++) {
                assertEquals(PRAYERS[i], table.getValue(0, i));
                assertEquals(day + " " + PRAYERS[i], time(times, i), table.getValue(day, i));
            }
        }
    }

    /**
     * Selects menu index 1 and calls listAction directly, not through a command, then waits for
     * form1.
     */
    private static KogdaNamaz openSettings(KogdaNamaz midlet) {
        midlet.getList().setSelectedIndex(1, true);
        midlet.listAction();
        waitFor(midlet, midlet.getForm1());
        return midlet;
    }

    @Test
    public void settingsListTheCitiesAndStoreTheChosenOne() throws Exception {
        KogdaNamaz midlet = openSettings(Phone.firstStart());
        ChoiceGroup cities = midlet.getChoiceGroup();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cities.size(); i++) {
            names.add(cities.getString(i));
        }
        List<String> expected = new ArrayList<String>();
        for (String line : SERVER.section("cities")) {
            // The choice group must show the second ";"-separated field of each cities line, in
            // file order.
            expected.add(line.split(";")[1]);
        }
        assertEquals(expected, names);
        assertEquals(0, cities.getSelectedIndex());

        cities.setSelectedIndex(4, true);
        midlet.commandAction(midlet.getOkCommand1(), midlet.getForm1());
        waitFor(midlet, midlet.getList());
        assertTodaysTimes(midlet, 5);

        cities.setSelectedIndex(6, true);
        // Cancel after choosing index 6 must leave stored field 1 at "5", the value that OK saved.
        midlet.commandAction(midlet.getCancelCommand(), midlet.getForm1());
        waitFor(midlet, midlet.getList());
        assertEquals("5", new KonFacadeImplFile(null).getSysData()[1]);
    }

    @Test
    public void updateCitiesLoadsTheListFromTheServer() throws Exception {
        KogdaNamaz midlet = openSettings(Phone.firstStart());
        // Emptied first, so a filled list can only come from the update command.
        midlet.getChoiceGroup().deleteAll();
        midlet.commandAction(midlet.getOkCommand3(), midlet.getStringItem5());
        assertEquals(SERVER.section("cities").size(), midlet.getChoiceGroup().size());
        assertEquals(0, midlet.getChoiceGroup().getSelectedIndex());

        Phone.offline(() -> {
            try {
                // Offline, the same command must throw out of commandAction.
                midlet.commandAction(midlet.getOkCommand3(), midlet.getStringItem5());
                fail("the list was not asked of the server");
            } catch (RuntimeException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().startsWith("Can not connect to server."));
            }
        });
    }
}
