/*
 * Adds no fields to ResultMsg; its data comes through the inherited Content.
 */
package com.solnorex.app.data;

/**
 * 
 * 登录成功
 * 
 */
public class LoginMsg extends ResultMsg {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * 
	 * constructor
	 */
	public LoginMsg() {
	}

}
