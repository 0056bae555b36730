/*
 * Plain serializable record of one ad: an id plus image, link and content strings, which the
 * constructor sets to empty rather than null.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 广告
 * 
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Img;
	public String LinkUrl;
	public String Content;

	/**
	 * 
	 * constructor
	 */
	public Ad() {
		this.Id = 0;
		this.Img = "";
		this.LinkUrl = "";
		this.Content = "";
	}

}
