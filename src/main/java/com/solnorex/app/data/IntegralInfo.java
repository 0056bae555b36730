/*
 * Serializable holder of three text fields, a time and two explanations, each set to empty on
 * construction rather than null.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 积分规则
 * 
 */
public class IntegralInfo implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String time;
	public String useExplain;
	public String explain;

	/**
	 * 
	 * constructor
	 */
	public IntegralInfo() {
		this.time = "";
		this.useExplain = "";
		this.explain = "";
	}

}
