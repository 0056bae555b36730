/*
 * Serializable shop record with location, contact and room fields, plus a banner list and a list
 * of its technicians.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 门店
 * 
 */
public class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	public long Id;
	public String Position;
	public String Name;
	public String Address;
	public String ShopImage;
	public String Img;
	public String Business;
	public String RegionCode;
	public int Been;
	public int RoomCount;
	public int RegionId;
	public int BusinessDistrictId;
	public int CityId;
	public String PhoneNumber;
	public String ShopHours;
	public String Region;
	public int HasRoom;
	/**
	 * The constructor does not set IsLove or Distance, so they start at 0 and 0.0.
	 */
	public int IsLove;
	public double Distance;

	/**
	 * Banners stays null until assigned.
	 */
	public List<ShopBanners> Banners;
	public boolean isSelected;
	/**
	 * This initializer runs before the constructor body, so TechSummarys is an empty list rather
	 * than null unless it is reassigned.
	 */
	public List<Technician> TechSummarys = new ArrayList<Technician>();

	/**
	 * 
	 * constructor
	 */
	public Store() {
		this.Address = "";
		this.Been = 0;
		this.Id = 0;
		this.Name = "";
		this.Position = "";
		this.ShopImage = "";
		this.Img = "";
		this.Business = "";
		this.RegionCode = "";
		this.RoomCount = 0;
		this.RegionId = 0;
		this.BusinessDistrictId = 0;
		this.CityId = 0;
		this.PhoneNumber = "";
		this.ShopHours = "";
		this.Region = "";
		this.HasRoom = 0;
		this.isSelected = false;
	}
}
