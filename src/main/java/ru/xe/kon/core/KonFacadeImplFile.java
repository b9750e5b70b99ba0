/*
 * Keeps the app's data in device record stores: advertisement strings, per-day times and texts,
 * and a system-data array whose trailing record can hold a serialized city list. Array element i
 * always lives in record i+1, so readers walk records 1..n. openRecordStoreToRewrite recreates a
 * store with gaps in its record IDs so that this mapping holds. The sysData field caches the
 * system data: getSysData fills it lazily, saveSysData replaces it, and saveData clears it to
 * force a reread. initData registers the app, fetches cities and decides whether a full download
 * through the HTTP facade is needed, recording the outcome in the system data.
 */
package ru.xe.kon.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ru.xe.common.lang.Util;
import ru.xe.kon.core.model.City;
import ru.xe.kon.core.model.DayInfo;
import ru.xe.kon.core.model.SystemDataField;

public class KonFacadeImplFile implements KonFacade {

  FileFactory fileFactory;
  KonHttpFacade konHttpFacade;
  /**
   * Cached system-data array; null means it has not been read yet, and getSysData then loads it
   * from storage.
   */
  String[] sysData = null;

  /*
   * 1)Информационные сообщения - StringArray (Msg)
   * 2)Данные - StringArray (tStrings от 0 до num)
   * 3)Время - IntegerArray (Hours,Minutes от 0 до num)
   * 4)Доп.данные - StringArray (SysData)
   * номера записей соотвествуют dateID+1 (dateID от 0 до 30)
   */

  public KonFacadeImplFile(FileFactory fileFactory) {
    this.fileFactory = fileFactory;
    konHttpFacade = new KonHttpFacadeImplMod();
  }

  /**
   * When set, initData stops after the first registration and sets first; from then on
   * gettingDataFromServer and updateCities return without calling the network.
   */
  public static boolean LIGHT = false;

  /**
   * Rewrites three stores in turn: advertisements, day times and day texts. Each one overwrites
   * existing records, appends extra ones, then deletes surplus records from the highest ID down.
   * For example, with 5 stored and 3 new, records 1-3 are overwritten, then 5 and 4 are deleted.
   * Afterwards the emergency text is merged into the system data.
   */
  public void saveData(String[] advertisings, DayInfo[] dayInfos, String emagencyInfo) {
    RecordStore store = null;
    try {
      store = openRecordStoreToRewrite(FILE_PREFIX + ADV_FILE_NAME);
      int numRecords = store.getNumRecords();
      for (int i = 0; i < advertisings.length; i++) {
        byte[] writeData = convertStringToByte(advertisings[i]);
        if (i >= numRecords) {
          store.addRecord(writeData, 0, writeData.length);
        } else {
          store.setRecord(i + 1, writeData, 0, writeData.length);
        }
      }
      // Deleting leaves the next record ID above count+1, so the next openRecordStoreToRewrite on
      // this store recreates it empty.
      for (int i = numRecords - 1; i >= advertisings.length; i--) {
        store.deleteRecord(i + 1);
      }
      // Each store is closed before the variable is reused; the finally block closes only the last
      // one opened, the day-text store.
      store.closeRecordStore();
      store = openRecordStoreToRewrite(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME);
      numRecords = store.getNumRecords();
      for (int i = 0; i < dayInfos.length; i++) {
        byte[] writeData = convertTimeToByte(dayInfos[i]);
        if (i >= numRecords) {
          store.addRecord(writeData, 0, writeData.length);
        } else {
          store.setRecord(i + 1, writeData, 0, writeData.length);
        }
      }
      for (int i = numRecords - 1; i >= dayInfos.length; i--) {
        store.deleteRecord(i + 1);
      }
      store.closeRecordStore();
      store = openRecordStoreToRewrite(FILE_PREFIX + DAY_INFO_FILE_NAME);
      numRecords = store.getNumRecords();
      for (int i = 0; i < dayInfos.length; i++) {
        byte[] writeData = convertStringToByte(dayInfos[i].getInfo());
        if (i >= numRecords) {
          store.addRecord(writeData, 0, writeData.length);
        } else {
          store.setRecord(i + 1, writeData, 0, writeData.length);
        }
      }
      for (int i = numRecords - 1; i >= dayInfos.length; i--) {
        store.deleteRecord(i + 1);
      }
      // Clearing the cache makes getSysData reread from storage before the emergency text is
      // merged in.
      sysData = null;
      String[] systemData = getSysData();
      // A blank array of SystemDataField.LENGTH entries is used when nothing is stored, so the
      // index below is in range.
      if (systemData == null || systemData.length == 0) {
        systemData = new String[SystemDataField.LENGTH];
      }
      systemData[SystemDataField.EMANGENCY_INFO] = emagencyInfo;
      saveSysData(systemData);
    } catch (RecordStoreException ex) {
      throw new RuntimeException("FileNotFound");
    } finally {
      close(store);
    }
  }

  /**
   * Открывает файл, записи которого перезаписываются по номерам 1..n. Номера удалённых
   * записей не выдаются снова, поэтому файл с пропуском в номерах создаётся заново.
   */
  public static RecordStore openRecordStoreToRewrite(String name) throws RecordStoreException {
    // Example: three records with one deleted give a next ID of 4 but a count of 2; since 4 != 3,
    // the store is dropped and reopened empty.
    RecordStore store = RecordStore.openRecordStore(name, true);
    if (store.getNextRecordID() != store.getNumRecords() + 1) {
      store.closeRecordStore();
      RecordStore.deleteRecordStore(name);
      store = RecordStore.openRecordStore(name, true);
    }
    return store;
  }

  /** Закрывает файл, если он был открыт; ошибка закрытия не мешает вызвавшему. */
  private static void close(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (RecordStoreException ex) {
    }
  }

  /**
   * Null becomes an empty array, which convertByteToString turns back into null, so null survives
   * a round trip. Otherwise writeUTF stores a two-byte length followed by modified UTF-8.
   */
  public static byte[] convertStringToByte(String string) {
    if (string == null) {
      return new byte[0];
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    try {
      out.writeUTF(string);
      out.flush();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return byteOut.toByteArray();
  }

  /**
   * Null or empty data gives null; a failed read gives the empty string.
   */
  private String convertByteToString(byte[] data) {
    if (Util.isEmpty(data)) {
      return null;
    }
    String result = "";
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteIn);
    try {
      result = in.readUTF();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Loads lazily into an array that is always SystemDataField.LENGTH long. Records past that
   * length, such as the city list, are skipped, and entries with no record stay null. An open
   * failure is rethrown with its message; any read failure is rethrown with a fixed message.
   */
  public String[] getSysData() {
    if (sysData == null) {
      RecordStore store = null;
      try {
        store = RecordStore.openRecordStore(FILE_PREFIX + SYS_DATA_FILE_NAME, true);
      } catch (RecordStoreException ex1) {
        throw new RuntimeException(ex1.getMessage());
      }
      try {
        int length = store.getNumRecords();
        sysData = new String[SystemDataField.LENGTH];
        for (int i = 0; i < length && i < SystemDataField.LENGTH; i++) {
          sysData[i] = convertByteToString(store.getRecord(i + 1));
        }
      } catch (Exception ex) {
        throw new RuntimeException("Exception");
      } finally {
        close(store);
      }
    }
    return sysData;
  }

  private void saveSysData() {
    saveSysData(sysData);
  }

  public void saveSysData(String[] sysData) {
    saveSysData(sysData, null);
  }

  /**
   * Writes element i to record i+1, then puts the city bytes in record n+1, overwriting or
   * appending. Surplus records are not deleted. The cache is replaced before writing, so it
   * changes even if the write fails. A null array opens the store but writes nothing.
   */
  public void saveSysData(String[] sysData, byte[] cities) {
    RecordStore store = null;
    this.sysData = sysData;
    try {
      store = RecordStore.openRecordStore(FILE_PREFIX + SYS_DATA_FILE_NAME, true);
      if (this.sysData != null) {
        int numRecords = store.getNumRecords();

        int n = this.sysData.length;

        for (int i = 0; i < n; i++) {
          byte[] writeData = convertStringToByte(this.sysData[i]);
          if (i >= numRecords) {
            store.addRecord(writeData, 0, writeData.length);
          } else {
            store.setRecord(i + 1, writeData, 0, writeData.length);
          }
        }
        if (cities != null) {
          if (n >= numRecords) {
            store.addRecord(cities, 0, cities.length);
          } else {
            store.setRecord(n + 1, cities, 0, cities.length);
          }
          n++;
        }
      }
    } catch (Exception ex) {
      throw new RuntimeException("Exception");
    } finally {
      close(store);
    }
  }

  /**
   * Returns one string per record 1..count. This depends on saveData keeping the IDs contiguous.
   */
  public String[] getAdvertisings() {
    RecordStore store = null;
    String[] result;
    try {
      store = RecordStore.openRecordStore(FILE_PREFIX + ADV_FILE_NAME, true);
      int count = store.getNumRecords();
      result = new String[count];
      for (int i = 0; i < count; i++) {
        result[i] = convertByteToString(store.getRecord(i + 1));
      }
    } catch (RecordStoreException ex) {
      throw new RuntimeException("FileNotFound");
    } finally {
      close(store);
    }
    return result;
  }

  /**
   * The length comes from the time store. A day with no matching text record gets null info.
   */
  public DayInfo[] getDayInfos() {
    DayInfo returnItem = null;
    RecordStore tChange = null;
    RecordStore tInfo = null;
    DayInfo[] result;
    try {
      tChange = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME, true);
      tInfo = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_FILE_NAME, true);
      result = new DayInfo[tChange.getNumRecords()];
      for (int n = 1; n <= tChange.getNumRecords(); n++) {
        returnItem = new DayInfo();
        byte[] readedData = tChange.getRecord(n);
        convertByteToTime(readedData, returnItem);
        readedData = null;
        if (n <= tInfo.getNumRecords()) {
          readedData = tInfo.getRecord(n);
        }
        returnItem.setInfo(convertByteToString(readedData));
        result[n - 1] = returnItem;
      }
    } catch (RecordStoreException ex) {
      throw new RuntimeException("FileNotFound");
    } finally {
      close(tChange);
      close(tInfo);
    }
    return result;
  }

  /**
   * day is a 1-based record number, and null means 1. A day with no time record gets -1 for all
   * fourteen values.
   */
  public DayInfo getDayInfo(Integer day) {
    DayInfo returnItem = null;
    RecordStore tInfo = null;
    RecordStore tChange = null;
    try {
      tChange = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_TIME_FILE_NAME, true);
      tInfo = RecordStore.openRecordStore(FILE_PREFIX + DAY_INFO_FILE_NAME, true);
      int n = day != null ? day.intValue() : 1;
      returnItem = new DayInfo();
      byte[] readedData = null;
      if (n <= tChange.getNumRecords()) {
        readedData = tChange.getRecord(n);
      }
      convertByteToTime(readedData, returnItem);
      readedData = null;
      if (n <= tInfo.getNumRecords()) {
        readedData = tInfo.getRecord(n);
      }
      returnItem.setInfo(convertByteToString(readedData));
    } catch (RecordStoreException ex) {
      throw new RuntimeException("FileNotFound");
    } finally {
      close(tChange);
      close(tInfo);
    }
    return returnItem;
  }

  /**
   * Reads the entry at the EMANGENCY_INFO index of the system data.
   */
  public String getEmagencyInfo() {
    String result = null;
    String[] systemData = getSysData();
    if (systemData != null) {
      result = systemData[SystemDataField.EMANGENCY_INFO];
    }
    return result;
  }

  public static final String FILE_PREFIX = "ru.xe.kon."; //имена файлов

  /**
   * Passes the cached or freshly loaded system data to the HTTP facade, which fetches and stores
   * the data itself.
   */
  public void gettingDataFromServer(boolean isGettingAll) {
    if (LIGHT && first) {
      return;
    }
    konHttpFacade.getDataAndSave(getSysData(), isGettingAll);
  }

  /**
   * Copies the stored day texts onto newDayInfos for the first min(new, stored) positions. Extra
   * new entries keep their own texts.
   */
  private void appendDayInfo(DayInfo[] newDayInfos) {
    DayInfo[] dayInfos = getDayInfos();
    int n = newDayInfos.length;
    if (n > dayInfos.length){
      n = dayInfos.length;
    }
    for (int i = 0; i < n; i++) {
      if (dayInfos[i] != null){
        newDayInfos[i].setInfo(dayInfos[i].getInfo());
      }
    }
  }

  /**
   * true keeps what is stored and refreshes it over the network through initData(); false
   * overwrites all three stores and the emergency text with ConstantData.
   */
  public void initData(boolean saveOldData) {
    if (saveOldData) {
      initData();
    } else {
      saveData(
          ConstantData.getAdvertisingsFromSource(),
          ConstantData.getDayInfosFromSource(),
          ConstantData.getEmagencyInfo());
    }
  }

  public static final String ADV_FILE_NAME = "ay1.data";
  public static final String DAY_INFO_FILE_NAME = "ay2.data";
  public static final String DAY_INFO_TIME_FILE_NAME = "ay21.data";
  public static final String SYS_DATA_FILE_NAME = "ay3.data";
  public static final String CITY_FILE_NAME = "ay4543.data";

  /**
   * If no application ID is stored, the app registers and saves the ID with the city list; a
   * failed registration returns silently. After that, gettingAll stays true only when the last
   * full download succeeded, in the current year and month, and advertisements exist. Otherwise a
   * full download runs. Example: saved month "4" while Calendar reports 5 forces a reload.
   */
  public void initData() {
    String[] systemData = getSysData();
    if (systemData[SystemDataField.APPLICATION_ID] == null) {
      systemData = konHttpFacade.registration(systemData);
      if (systemData[SystemDataField.APPLICATION_ID] == null){
        return;
      }
      byte[] cities = konHttpFacade.getCitiesAndSave(systemData);
      saveSysData(systemData,cities);
      if (LIGHT) {
        first = true;
        return;
      }
    }

    boolean gettingAll = false;
    if (systemData[SystemDataField.DATA_LOADED] == null){
      gettingAll = false;
    } else {
      // Case and surrounding spaces are ignored, so " True " counts as loaded.
      gettingAll = "true".equals(systemData[SystemDataField.DATA_LOADED].trim().toLowerCase());
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH); //month begin from "0"

    if (gettingAll){
      if (systemData[SystemDataField.CURRENT_YEAR] == null || systemData[SystemDataField.CURRENT_MONTH] == null){
        gettingAll = false;
      } else {
        String savedYearStr = systemData[SystemDataField.CURRENT_YEAR];
        String savedMonthStr = systemData[SystemDataField.CURRENT_MONTH];
        // An empty saved value becomes -1, which never equals the current year or month, so a
        // reload follows.
        if (Util.isEmpty(savedYearStr)){
          savedYearStr = "-1";
        }
        if (Util.isEmpty(savedMonthStr)){
          savedMonthStr = "-1";
        }
        int savedYear = -1;
        try {
          savedYear = Integer.parseInt(savedYearStr);
        } catch (NumberFormatException e) {
          // A non-numeric saved value aborts initData instead of triggering a reload.
          throw new RuntimeException("currYear = " + savedYearStr);
        }
        int savedMonth = -1;
        try {
          savedMonth = Integer.parseInt(savedMonthStr);
        } catch (NumberFormatException e) {
          throw new RuntimeException("currMonth = " + savedMonthStr);
        }
        if (currentYear != savedYear || currentMonth != savedMonth){
          gettingAll = false;
        }
      }
    }

    if (gettingAll) {
      String[] advertisings = getAdvertisings();
      if (advertisings == null || advertisings.length == 0) {
        gettingAll = false;
      }
    }
    if (!gettingAll){
      // DATA_LOADED is stored as false before the download, so an interrupted download leaves it
      // false for the next start.
      systemData[SystemDataField.CURRENT_YEAR] = String.valueOf(currentYear);
      systemData[SystemDataField.CURRENT_MONTH] = String.valueOf(currentMonth);
      systemData[SystemDataField.DATA_LOADED] = String.valueOf(gettingAll);
      saveSysData(systemData);
      try {
        gettingDataFromServer(true);
      } catch (Exception ex) {
        // On an exception, DATA_LOADED is reset to false and stored, then the error is rethrown
        // unchecked with its message.
        systemData = getSysData();
        systemData[SystemDataField.DATA_LOADED] = String.valueOf(false);
        saveSysData(systemData);
        throw new RuntimeException(ex.getMessage());
      }
      systemData = getSysData();
      // getDataAndSave не бросает исключений: об ошибке говорит непустой errorString
      systemData[SystemDataField.DATA_LOADED] = String.valueOf(Util.isEmpty(KonHttpFacadeImplMod.errorString));
      saveSysData(systemData);
    }
  }

  /**
   * Writes 7 hour ints then 7 minute ints, 56 bytes in all. Both arrays need at least 7 non-null
   * entries. A null item gives an empty array, which convertByteToTime reads as all -1.
   */
  private byte[] convertTimeToByte(DayInfo item) {
    if (item == null) {
      return new byte[0];
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    int n = 7;
    try {
      Integer[] data = item.getHours();
      for (int i = 0; i < n; i++) {
        out.writeInt(data[i].intValue());
      }
      data = item.getMinutes();
      for (int i = 0; i < n; i++) {
        out.writeInt(data[i].intValue());
      }
      out.flush();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return byteOut.toByteArray();
  }

  private void convertByteToTime(byte[] data, DayInfo item) {
    // Missing data yields seven -1 hours and seven -1 minutes.
    if (data == null || data.length == 0) {
      Integer[] times = new Integer[7];
      for (int i = 0; i < 7; i++){
        times[i] = new Integer(-1);
      }
      item.setHours(times);
      times = new Integer[7];
      for (int i = 0; i < 7; i++){
        times[i] = new Integer(-1);
      }
      item.setMinutes(times);
      return;
    }
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteIn);
    try {
      Integer[] times = new Integer[7];
      for (int i = 0; i < 7; i++){
        times[i] = new Integer(in.readInt());
      }
      item.setHours(times);
      times = new Integer[7];
      for (int i = 0; i < 7; i++){
        times[i] = new Integer(in.readInt());
      }
      item.setMinutes(times);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Month indexes are zero-based, with January as 0. February uses the Gregorian leap rule: 2000
   * gets 29 days, 1900 gets 28.
   */
  private int getDaysInCurrentMonth() {
    int result = 31;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    int monthIndex = calendar.get(Calendar.MONTH);
    switch (monthIndex){
      case 0: result = 31; break;
      case 1: {
        result = 28;
        int year = calendar.get(Calendar.YEAR);
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0){
          result++;
        }
        break;
      }
      case 2: result = 31; break;
      case 3: result = 30; break;
      case 4: result = 31; break;
      case 5: result = 30; break;
      case 6: result = 31; break;
      case 7: result = 31; break;
      case 8: result = 30; break;
      case 9: result = 31; break;
      case 10: result = 30; break;
      case 11: result = 31; break;
    }
    return result;
  }

  /**
   * Entry 0 holds the header, followed by "1".."n"; a 30-day month gives 31 entries.
   */
  public String[] getDaysNames() {
    int n = getDaysInCurrentMonth();
    String[] result = new String[n+1];
    result[0] = "День";
    for (int i = 0; i < n; i++) {
      result[i+1] = String.valueOf(i+1);
    }
    return result;
  }

  /**
   * Seven rows with the label in column 0. Column i+1 holds day i's time at the row's index in the
   * hours and minutes arrays.
   */
  public String[][] getFullTimeTable() {
    DayInfo[] dayInfos = getDayInfos();
    int n = dayInfos.length;
    String[][] result = new String[7][n+1];
    result[0][0] = "Фаджр";
    result[1][0] = "Восход";
    result[2][0] = "Зенит";
    result[3][0] = "Зухр";
    result[4][0] = "Аср";
    result[5][0] = "Магриб";
    result[6][0] = "Иша";
    for (int i = 0; i < n; i++) {
      Integer[] hours = dayInfos[i].getHours();
      Integer[] minutes = dayInfos[i].getMinutes();
      for (int j = 0; j < 7; j++) {
        result[j][i + 1] = KonUtils.getTimeFormat(hours[j], minutes[j]);
      }
    }
    return result;
  }

  public City[] getCities() {
    RecordStore store = null;
    City[] result = null;
    try {
      store = RecordStore.openRecordStore(FILE_PREFIX + SYS_DATA_FILE_NAME, true);
    } catch (RecordStoreException ex1) {
      throw new RuntimeException(ex1.getMessage());
    }
    try {
      int length = store.getNumRecords();
      // список городов пишется записью после шести системных строк
      if (length > SystemDataField.LENGTH) {
        result = convertByteToCities(store.getRecord(length));
      }
    } catch (Exception ex) {
      throw new RuntimeException("Exception");
    } finally {
      close(store);
    }
    return result;
  }

  /**
   * Layout is an int ID then a UTF name; on a read error a partly filled City is returned.
   */
  private City convertByteToCity(byte[] data) {
    City result = null;
    if (data == null || data.length == 0) {
      return null;
    }
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteIn);
    try {
      result = new City();
      result.setId(in.readInt());
      result.setName(in.readUTF());
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Same layout as convertByteToCity. A full list stored in system data carries a leading count
   * instead; see convertByteToCities.
   */
  public static byte[] convertCityToByte(City city) throws IOException {
    if (city == null) {
      return new byte[0];
    }
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteOut);
    out.writeInt(city.getId());
    out.writeUTF(city.getName());
    out.flush();
    return byteOut.toByteArray();
  }

  public void updateCities() {
    if (LIGHT && first) {
      return;
    }
    // Uses the sysData field as it is, without loading it through getSysData.
    byte[] citiesAndSave = konHttpFacade.getCitiesAndSave(sysData);
    saveSysData(sysData, citiesAndSave);
  }

  /**
   * Layout is an int count followed by that many (int ID, UTF name) pairs. Any read error returns
   * null rather than a partial list.
   */
  private City[] convertByteToCities(byte[] data) {
    City[] result = null;
    if (data == null || data.length == 0) {
      return null;
    }
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(byteIn);
    try {
      int length = in.readInt();
      result = new City[length];
      for (int i = 0; i < length; i++) {
        result[i] = new City(in.readInt(), in.readUTF());
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }

  /**
   * Set by initData after the first registration when LIGHT is on.
   */
  public static boolean first = false;
}
