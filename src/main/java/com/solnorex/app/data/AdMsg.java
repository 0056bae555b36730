/*
 * Adds nothing to ResultMsg; any payload travels in the inherited Content.
 */
package com.solnorex.app.data;

/**
 * 
 * 广告对象
 * 
 */
public class AdMsg extends ResultMsg {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * 
	 * constructor
	 */
	public AdMsg() {
	}

}
