/*
 * Serializable catch-all payload reachable as ResultMsg.Content, grouping lists and single objects
 * of most record types in this package. The constructor sets nothing, so every field without an
 * initializer starts null or 0.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

public class MyContent implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;
	public Login user;
	public CollectionList Collection;
	/**
	 * Distance starts at 10 and notFoundCity at 1, the same default OpeningCity uses, instead of
	 * the 0 that the other ints get.
	 */
	public int Distance = 10;
	public int notFoundCity = 1;
	public List<City> cities;
	public List<District> businessDistricts;
	public List<Store> shopSummarys;
	public UserCenter UserCenter;
	public List<Order> orders;
	public List<Xiaofeijilu> logs;
	public List<Evaluation> comments;
	public List<Technician> technicians;
	public List<TechSchedule> days;
	/**
	 * Order extends ResultMsg, so an order held here can nest another MyContent in its own
	 * Content.
	 */
	public Order order;
	public int shopCount = 0;
	public int techCount = 0;
	public BookCheck bookCheck;
	public PingChargeInfo charge;
	public OrderCount orderCount;
	public OrderPrice orderPrice;
	public List<Integer> amounts;
	public List<MoreService> addServices;
	public GreatOrderFail error;
	public long count;
	public long lastId;
	public List<SkillInfo> skills;
	public List<ServiceTimes> serviceTimes;
	public List<Integer> intServiceTimes;
	public List<Ad> Ads;
	public List<Technician> TechSummarys;
	public List<SymptomsInfo> symptoms;
	public Technician techSummary;
	public Store ShopInfo;
	public List<Regions> regions;
	public List<ShopSelectTimesList> ShopSelectTimes;
	public String value = "";

	/**
	 * 
	 * constructor
	 */
	public MyContent() {

	}

}
