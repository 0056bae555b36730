/*
 * Adds no fields to ResultMsg, which already implements Serializable; city data arrives through
 * the inherited Content.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 城市信息
 * 
 */
public class CityList extends ResultMsg implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * 
	 * constructor
	 */
	public CityList() {
	}
}
