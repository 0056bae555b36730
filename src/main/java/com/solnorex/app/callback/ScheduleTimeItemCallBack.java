/*
 * Callback that passes a Schedules object and a time string to its implementer.
 */
package com.solnorex.app.callback;

import com.solnorex.app.data.Schedules;

public interface ScheduleTimeItemCallBack {
	public void scheduleTimeItem(Schedules schedule, String time);
}
