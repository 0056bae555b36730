/*
 * Serializable district record with int ids; BusinessDistricts uses long ids, so copying from it
 * needs a narrowing cast.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 商区
 * 
 */
public class District implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public int CityId;
	public String Code;
	public String Name;

	/**
	 * 
	 * constructor
	 */
	public District() {
		this.Id = 0;
		this.CityId = 0;
		this.Code = "";
		this.Name = "";
	}

}
