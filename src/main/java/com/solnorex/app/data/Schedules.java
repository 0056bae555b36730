/*
 * Serializable day entry of a schedule, with Ordered and WeekDay ints and a Schedule string that
 * is set to empty.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 某天的排班表数据
 * 
 */
public class Schedules implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Ordered;
	public int WeekDay;
	public String Schedule;

	/**
	 * 
	 * constructor
	 */
	public Schedules() {
		this.Schedule = "";
	}

}
