/*
 * Serializable booking-check record pairing a requested shop, head count and arrive time with
 * recommended shops and a recommended time.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 推荐门店/技师对象
 * 
 */
public class BookCheck implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long ShopId;
	public int Number;
	public String ArriveTime;
	public int ServiceTime;
	/**
	 * LocalShopTimes and RecommendedShops stay null after construction, so check them before
	 * iterating.
	 */
	public List<String> LocalShopTimes;
	public String NearByShopIds;
	public String TechIds;
	public List<Store> RecommendedShops;
	public int RecommendedTime;
	/**
	 * The constructor does not set Code or Msg, so they start null, unlike the other strings.
	 */
	public String Code;
	public String Msg;

	/**
	 * 
	 * constructor
	 */
	public BookCheck() {
		this.ShopId = 0;
		this.Number = 0;
		this.ArriveTime = "";
		this.ServiceTime = 0;
		this.NearByShopIds = "";
		this.TechIds = "";
		this.RecommendedTime = 0;
	}

}
