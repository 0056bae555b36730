/*
 * Serializable record that combines the four Ad-style fields with object, url, has_more and a data
 * list.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

public class Refunds implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Img;
	public String LinkUrl;
	public String Content;
	public String object;
	public String url;
	public boolean has_more;
	/**
	 * data is the only field the constructor leaves unset, so it starts null.
	 */
	public List<String> data;

	/**
	 * 
	 * constructor
	 */
	public Refunds() {
		this.Id = 0;
		this.Img = "";
		this.LinkUrl = "";
		this.Content = "";
		this.object = "";
		this.url = "";
		this.has_more = false;
	}

}
