/*
 * Serializable pair of a long id and a name, set to 0 and empty on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 症状
 * 
 */
public class SymptomsInfo implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public String Name;

	/**
	 * 
	 * constructor
	 */
	public SymptomsInfo() {
		this.Id = 0;
		this.Name = "";
	}

}
