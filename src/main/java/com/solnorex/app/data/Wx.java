/*
 * Serializable set of payment parameters, each a string except timeStamp, all emptied or zeroed on
 * construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 微信支付参数
 * 
 */
public class Wx implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String appId;
	public String nonceStr;
	public String packageValue;
	public String partnerId;
	public String prepayId;
	public String sign;
	/**
	 * timeStamp is an int, so it can only hold values up to 2147483647.
	 */
	public int timeStamp;

	/**
	 * 
	 * constructor
	 */
	public Wx() {
		this.appId = "";
		this.nonceStr = "";
		this.packageValue = "";
		this.partnerId = "";
		this.prepayId = "";
		this.sign = "";
		this.timeStamp = 0;
	}

}
