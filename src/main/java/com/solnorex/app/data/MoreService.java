/*
 * Serializable add-on service shaped like AddServices but with an extra number field; every field
 * is zeroed or emptied on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class MoreService implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * Id and ShopId are long here but int in AddServices, so converting to that type needs
	 * narrowing casts.
	 */
	public long Id;
	public String Description;
	public String Img;
	public String Name;
	public float Price;
	public long ShopId;
	public float VipPrice;
	public int number;

	/**
	 * 
	 * constructor
	 */
	public MoreService() {
		this.Id = 0;
		this.Description = "";
		this.Img = "";
		this.Name = "";
		this.Price = 0;
		this.ShopId = 0;
		this.VipPrice = 0;
		this.number = 0;
	}

}
