/*
 * Serializable hour slot holding an Hour label and a list of Minutes, which stays null until
 * assigned.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 营业时间
 * 
 */
public class Hours implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String Hour;
	public List<Minutes> Minutes;

	/**
	 * 
	 * constructor
	 */
	public Hours() {
		this.Hour = "";
	}

}
