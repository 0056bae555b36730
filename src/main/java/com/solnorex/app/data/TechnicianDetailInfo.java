package com.solnorex.app.data;

public class TechnicianDetailInfo extends ResultMsg {

	/**
	 * Adds no fields; the technician detail travels in the inherited Content.
	 */
	private static final long serialVersionUID = 1L;
}
