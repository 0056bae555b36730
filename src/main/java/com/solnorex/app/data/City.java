/*
 * Serializable city record with a selection flag; the constructor does not set IsLocal, so it
 * starts at 0, and the strings start empty.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 开通城市信息
 * 
 */
public class City implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Name;
	public boolean isChoose;
	public String Province;
	public int IsLocal;

	/**
	 * 
	 * constructor
	 */
	public City() {
		this.Id = 0;
		this.Name = "";
		this.isChoose = false;
		this.Province = "";
	}

}
