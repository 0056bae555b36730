/*
 * Serializable region record with long ids and a list of BusinessDistricts that starts null.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 区域的详细信息
 * 
 */
public class Regions implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public String Name;
	public String Code;
	public long CityId;
	/**
	 * In expressions inside this class the simple name BusinessDistricts means this field, not the
	 * type.
	 */
	public List<BusinessDistricts> BusinessDistricts;

	/**
	 * 
	 * constructor
	 */
	public Regions() {
		this.Id = 0;
		this.Name = "";
		this.Code = "";
		this.CityId = 0;
	}

}
