package com.solnorex.app.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class User implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Level;
	public long Id;
	public int Age;
	public float Balance;// 余额
	public float Score;// 积分
	public String Code;
	public String DESKey;
	public String Name;
	public String Password;
	public String PhoneNumber;
	public String Sex;
	public String HeadImg;
	public List<Technician> Technicians;
	public List<Store> Shops;

	/**
	 * 
	 * constructor
	 */
	public User() {
		this.Level = 0;
		this.Id = 0;
		this.Age = 0;
		this.Balance = 0;
		this.Score = 0;
		this.Code = "";
		this.DESKey = "";
		this.Name = "";
		this.Password = "";
		this.PhoneNumber = "";
		this.Sex = "";
		this.HeadImg = "";
	}

	/**
	 * 
	 * 将积分保留一位小数
	 * 
	 */
	public float getSmallScore() {
		// The float's decimal string is cut toward zero: 12.39f gives 12.3, 0.7f gives 0.7, and
		// -1.25f gives -1.2.
		BigDecimal bd = new BigDecimal(String.valueOf(Score));
		bd = bd.setScale(1, BigDecimal.ROUND_DOWN);
		return (float) bd.doubleValue();
	}

	/**
	 * 
	 * 将余额保留两位小数
	 * 
	 */
	public float getSmallBalance() {
		// Truncates the float's decimal string to two places: 3.456f gives 3.45, and 9.99f, stored
		// just below 9.99, gives 9.99.
		BigDecimal bd = new BigDecimal(String.valueOf(Balance));
		bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
		return (float) bd.doubleValue();
	}

}
