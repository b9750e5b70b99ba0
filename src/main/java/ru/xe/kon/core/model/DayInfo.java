/*
 * Holds one day's free-text info with hour and minute arrays paired by index, so hours[i] and
 * minutes[i] give one time of day; the setters keep the array references as passed and check
 * nothing.
 */
package ru.xe.kon.core.model;

public class DayInfo {

    private String info;
    // 7 entries: Фаджр, Восход, Зенит, Зухр, Аср, Магриб, Иша
    private Integer[] hours;
    private Integer[] minutes;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Integer[] getHours() {
        return hours;
    }

    public void setHours(Integer[] hours) {
        this.hours = hours;
    }

    public Integer[] getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer[] minutes) {
        this.minutes = minutes;
    }
}
