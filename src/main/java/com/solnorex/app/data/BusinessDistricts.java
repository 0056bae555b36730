/*
 * Serializable record of a business district tied to a city by CityId, with every field zeroed or
 * emptied on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 商区
 */
public class BusinessDistricts implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public long CityId;
	public String Name;
	public String Code;

	/**
	 * 
	 * constructor
	 */
	public BusinessDistricts() {
		this.Id = 0;
		this.CityId = 0;
		this.Name = "";
		this.Code = "";
	}
}
