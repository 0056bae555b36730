/*
 * Serializable price breakdown with int flags IsAddService, IsCharge and ShowScore next to float
 * amounts, all zeroed on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 订单价格详情
 * 
 */
public class OrderPrice implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int IsAddService;
	public int IsCharge;
	/**
	 * The amounts are float, so a value such as 0.1 is stored only approximately.
	 */
	public float CalcPrice;
	public float Price;
	public float Score;
	public float VipPrice;
	public float ScorePrice;
	public int ShowScore;

	/**
	 * 
	 * constructor
	 */
	public OrderPrice() {
		this.IsAddService = 0;
		this.IsCharge = 0;
		this.CalcPrice = 0;
		this.Price = 0;
		this.Score = 0;
		this.VipPrice = 0;
		this.ScorePrice = 0;
		this.ShowScore = 0;
	}

}
