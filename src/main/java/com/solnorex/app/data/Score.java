/*
 * Serializable record with the same four fields as Ad, each zeroed or set to empty on
 * construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 积分兑换
 * 
 */
public class Score implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Img;
	public String LinkUrl;
	public String Content;

	/**
	 * 
	 * constructor
	 */
	public Score() {
		this.Id = 0;
		this.Img = "";
		this.LinkUrl = "";
		this.Content = "";
	}

}
