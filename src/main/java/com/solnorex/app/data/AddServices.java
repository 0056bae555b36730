/*
 * Serializable record of an add-on service with its prices and owning shop id; the constructor
 * zeroes numbers and empties strings.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 附加服务
 */
public class AddServices implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Description;
	public String Img;
	public String Name;
	/**
	 * Prices are float, so a value such as 0.1 is stored only approximately.
	 */
	public float Price;
	public int ShopId;
	public float VipPrice;

	/**
	 * 
	 * constructor
	 */
	public AddServices() {
		this.Id = 0;
		this.Description = "";
		this.Img = "";
		this.Name = "";
		this.Price = 0;
		this.ShopId = 0;
		this.VipPrice = 0;
	}
}
