/*
 * Serializable pair of a display string and a selection flag, starting empty and unselected.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 不同技师不同时间房间
 * 
 */
public class NoRoomTime implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String str;
	public boolean isSeleck;

	/**
	 * 
	 * constructor
	 */
	public NoRoomTime() {
		this.str = "";
		this.isSeleck = false;
	}

}
