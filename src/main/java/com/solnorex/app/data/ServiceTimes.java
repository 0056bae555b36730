/*
 * Serializable pair of an Id int and a Time int, both 0 after construction; no unit or range is
 * enforced here.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 服务时间（钟）
 * 
 */
public class ServiceTimes implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public int Time;

	/**
	 * 
	 * constructor
	 */
	public ServiceTimes() {
		this.Id = 0;
		this.Time = 0;
	}

}
