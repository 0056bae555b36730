/*
 * Serializable day of a schedule: a Day string set to empty, and a list of Schedules that starts
 * null.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 排班表时间
 * 
 */
public class TechSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Day;
	public List<Schedules> Schedules;

	/**
	 * 
	 * constructor
	 */
	public TechSchedule() {
		this.Day = "";
	}

}
