/*
 * Serializable technician record with rating, pricing, shop-link and profile fields plus an
 * isSelected flag; the constructor zeroes the numbers and empties the strings.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 技师
 * 
 */
public class Technician implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public String Level;
	public String Name;
	public float AvgStar;
	public int Been;
	public String HeadImg;
	public int RemarkCount;
	public String Sex;
	public String Skills;// 分类（按摩、采耳等）
	/**
	 * ShopId holds one long id, while ExtShopIds is a plain string that this class never parses.
	 */
	public long ShopId;
	public String Symptoms;
	public String PositionName;
	public String Recommend;// 附近门店
	public String ExtShopIds;// 兼职门店
	public float Price;
	public float VipPrice;
	/**
	 * Shops is the only field the constructor skips, so it starts null while every other field
	 * starts at 0, false or empty.
	 */
	public List<Store> Shops;
	public String iconUrl;// 技能的头像（放音箱、采耳、按摩等）
	public String pingjia;
	public String suoshudianmian;
	public int Age;
	public int LenOfSevc;
	public String DESKey;
	public int IsLove;
	/**
	 * OrderNum is a long here, whereas Order.OrderNum is a string.
	 */
	public long OrderNum;

	public boolean isSelected;

	/**
	 * 
	 * constructor
	 */
	public Technician() {
		this.Id = 0;
		this.iconUrl = "";
		this.Level = "";
		this.Name = "";
		this.Price = 0;
		this.pingjia = "";
		this.suoshudianmian = "";
		this.isSelected = false;
		this.AvgStar = 0;
		this.Been = 0;
		this.HeadImg = "";
		this.RemarkCount = 0;
		this.Sex = "";
		this.Skills = "";
		this.Symptoms = "";
		this.ExtShopIds = "";
		this.PositionName = "";
		this.Recommend = "";
		this.ShopId = 0;
		this.VipPrice = 0;
		this.Age = 0;
		this.LenOfSevc = 0;
		this.DESKey = "";
		this.IsLove = 0;
		this.OrderNum = 0;
	}
}
