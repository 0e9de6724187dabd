/*
 * Holds four public strings, not_id, name, day and hour, with no getters or constructor.
 */
package com.talroren.liveshai.models.data;

public class ProgramsScheduleModel {
    public String not_id;
    public String name;
    public String day;
    public String hour;
}
