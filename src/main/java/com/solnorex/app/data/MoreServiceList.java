package com.solnorex.app.data;

import java.io.Serializable;

public class MoreServiceList extends ResultMsg implements Serializable {

	/**
	 * Adds no fields; its list travels in the inherited Content.
	 */
	private static final long serialVersionUID = 1L;

}
