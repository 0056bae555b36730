/*
 * Serializable record with the same fields as City: id, name, province, a choice flag, and
 * IsLocal, which the constructor leaves at 0.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class Charge implements Serializable {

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
	public Charge() {
		this.Id = 0;
		this.Name = "";
		this.isChoose = false;
		this.Province = "";
	}

}
