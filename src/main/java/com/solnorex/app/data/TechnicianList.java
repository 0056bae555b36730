package com.solnorex.app.data;

public class TechnicianList extends ResultMsg {

	/**
	 * Adds no fields; its list travels in the inherited Content.
	 */
	private static final long serialVersionUID = 1L;

}
