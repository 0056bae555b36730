/*
 * Serializable trio of order number, type and user id, all kept as strings and set to empty on
 * construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class Metadata implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String orderNum;
	public String type;
	public String userId;

	/**
	 * 
	 * constructor
	 */
	public Metadata() {
		this.orderNum = "";
		this.type = "";
		this.userId = "";
	}

}
