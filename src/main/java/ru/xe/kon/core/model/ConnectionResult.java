/*
 * Carries one result as three fields, each null until its setter runs: DayInfo entries,
 * advertising strings and the emagencyInfo text.
 */
package ru.xe.kon.core.model;

public class ConnectionResult {

    private DayInfo[] dayInfos;
	private String[] advertisings;
    private String emagencyInfo;

    /**
     * Returns the stored array itself, so changes made by the caller show here too.
     */
    public String[] getAdvertisings() {
        return advertisings;
    }

    public void setAdvertisings(String[] advertisings) {
        this.advertisings = advertisings;
    }

    public DayInfo[] getDayInfos() {
        return dayInfos;
    }

    public void setDayInfos(DayInfo[] dayInfos) {
        this.dayInfos = dayInfos;
    }

    public String getEmagencyInfo() {
        return emagencyInfo;
    }

    public void setEmagencyInfo(String emagencyInfo) {
        this.emagencyInfo = emagencyInfo;
    }
}
