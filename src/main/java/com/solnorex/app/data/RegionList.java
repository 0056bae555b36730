/*
 * Adds no fields to ResultMsg; its data comes through the inherited Content.
 */
package com.solnorex.app.data;

/**
 * 
 * 区域信息
 * 
 */
public class RegionList extends ResultMsg {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * 
	 * constructor
	 */
	public RegionList() {
	}

}
