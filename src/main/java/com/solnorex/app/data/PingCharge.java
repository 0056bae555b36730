/*
 * Adds no fields to ResultMsg; its data comes through the inherited Content.
 */
package com.solnorex.app.data;

public class PingCharge extends ResultMsg {

	private static final long serialVersionUID = 1L;

}
