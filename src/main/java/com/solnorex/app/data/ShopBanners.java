/*
 * Serializable banner record tied to a shop by ShopId, with an Index int and an image string, all
 * zeroed or emptied.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class ShopBanners implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public long ShopId;
	public int Index;
	public String Img;

	/**
	 * 
	 * constructor
	 */
	public ShopBanners() {
		this.Id = 0;
		this.ShopId = 0;
		this.Index = 0;
		this.Img = "";
	}

}
