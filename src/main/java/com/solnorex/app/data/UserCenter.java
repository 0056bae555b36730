/*
 * Serializable pair of a User and a list of Orders; the constructor sets neither, so both start
 * null.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

public class UserCenter implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public User User;
	public List<Order> Orders;

	/**
	 * 
	 * constructor
	 */
	public UserCenter() {

	}
}
