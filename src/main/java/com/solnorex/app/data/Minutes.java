/*
 * Serializable minute slot used inside Hours, holding a Min label and two format strings, all set
 * to empty on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 分钟
 * 
 */
public class Minutes implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String Min;
	public String DateFormat;
	public String DayFormat;

	/**
	 * 
	 * constructor
	 */
	public Minutes() {
		this.Min = "";
		this.DateFormat = "";
		this.DayFormat = "";
	}

}
