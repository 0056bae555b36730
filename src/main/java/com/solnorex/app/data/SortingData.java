/*
 * Serializable option entry with an id, a name and an isChecked flag, starting at 0, empty and
 * unchecked.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 排序条件
 * 
 */
public class SortingData implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String name;
	public boolean isChecked;

	/**
	 * 
	 * constructor
	 */
	public SortingData() {
		this.Id = 0;
		this.name = "";
		this.isChecked = false;
	}

}
