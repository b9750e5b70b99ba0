/*
 * Network operations used by the storage facade: registration, downloading and saving data, and
 * fetching city-list bytes.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.model.ConnectionResult;

public interface KonHttpFacade {

  String[] registration(String[] sysData);

  ConnectionResult getData(String[] sysData, boolean noGettingData);

  void getDataAndSave(String[] sysData, boolean isGettingAll);

  byte[] getCitiesAndSave(String[] sysData);

}
