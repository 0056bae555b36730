/*
 * Serializable set of five per-status order counters, all zeroed on construction; nothing here
 * keeps All equal to the sum of the others.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class OrderCount implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int All;
	public int UnPay;
	public int Success;
	public int UnComment;
	public int Done;

	/**
	 * 
	 * constructor
	 */
	public OrderCount() {
		this.All = 0;
		this.UnPay = 0;
		this.Success = 0;
		this.UnComment = 0;
		this.Done = 0;
	}
}
