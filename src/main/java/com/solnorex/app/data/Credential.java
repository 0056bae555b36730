/*
 * Serializable wrapper of an object-type string and a Wx block; wx stays null until it is
 * assigned.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 凭证
 * 
 */
public class Credential implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String object;
	public Wx wx;

	/**
	 * 
	 * constructor
	 */
	public Credential() {
		this.object = "";
	}

}
