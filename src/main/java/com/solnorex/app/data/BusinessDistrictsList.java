/*
 * Adds no fields to ResultMsg; its data comes through the inherited Content.
 */
package com.solnorex.app.data;

/**
 * 
 * 商区信息
 * 
 */
public class BusinessDistrictsList extends ResultMsg {

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * constructor
	 */
	public BusinessDistrictsList() {
	}

}
