/*
 * Serializable city list whose notFoundCity defaults to 1, as in MyContent; cities stays null
 * until assigned.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 开通城市信息
 * 
 */
public class OpeningCity implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int notFoundCity;
	public List<City> cities;

	/**
	 * 
	 * constructor
	 */
	public OpeningCity() {
		this.notFoundCity = 1;
	}
}
