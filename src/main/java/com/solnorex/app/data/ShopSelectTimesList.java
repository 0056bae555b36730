/*
 * Extends ResultMsg with a Day string and a list of Hours, which stays null until it is assigned.
 */
package com.solnorex.app.data;

import java.util.List;

public class ShopSelectTimesList extends ResultMsg {

	private static final long serialVersionUID = 1L;

	public String Day;
	public List<Hours> Hours;

	/**
	 * 
	 * constructor
	 */
	public ShopSelectTimesList() {
		this.Day = "";
	}

}
