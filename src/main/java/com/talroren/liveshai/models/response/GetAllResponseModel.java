/*
 * Groups an integer result with settings, a MessageModel holding ar and en strings, and a programs
 * schedule, all as public fields.
 */
package com.talroren.liveshai.models.response;

import com.talroren.liveshai.models.data.ProgramsScheduleModel;
import com.talroren.liveshai.models.data.SettingsModel;

public class GetAllResponseModel {
    public int result;
    public SettingsModel settings;
    public MessageModel message;
    public ProgramsScheduleModel programsSchedule;
}
