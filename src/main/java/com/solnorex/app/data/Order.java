/*
 * Serializable order record that extends ResultMsg, so it carries its own fields as well as the
 * inherited Code, Msg and Content.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

public class Order extends ResultMsg implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	/**
	 * Id and OrderId are separate fields; the constructor zeroes both and links neither to the
	 * other.
	 */
	public long Id;
	public long OrderId;
	public long UserId;
	public String OrderNum;
	public int ServiceTime;
	public String ArriveTime;
	public String PayMode;
	public String CreateAt;
	public int OrderType;
	public String Desc;
	public String Img;
	public float DecreseScore;
	public float Price;
	public float VipPrice;
	public int ExpireTime;
	public int AddServiceId;
	public int SymptomId;
	public int DocStatus;
	public long TechId;
	public long ShopId;
	public boolean Paid;
	public String PayModeInfo;
	public int Status;
	public int EffectPayTime;
	/**
	 * The constructor does not set Shop, Tech, AddServices or TechAndServe, so they start null.
	 */
	public Store Shop;
	public List<Technician> Tech;
	/**
	 * In expressions inside this class the simple name AddServices means this field, not the type.
	 */
	public List<AddServices> AddServices;
	public List<TechAndService> TechAndServe;
	public int Quantity;

	/**
	 * 
	 * constructor
	 */
	public Order() {
		this.Id = 0;
		this.OrderId = 0;
		this.UserId = 0;
		this.OrderNum = "";
		this.ServiceTime = 0;
		this.ArriveTime = "";
		this.PayMode = "";
		this.CreateAt = "";
		this.Desc = "";
		this.Img = "";
		this.OrderType = 0;
		this.DecreseScore = 0;
		this.Price = 0;
		this.VipPrice = 0;
		this.ExpireTime = 0;
		this.AddServiceId = 0;
		this.SymptomId = 0;
		this.DocStatus = 0;
		this.TechId = 0;
		this.ShopId = 0;
		// Paid starts true; it is the only field here that does not start at false, 0 or empty.
		this.Paid = true;
		this.PayModeInfo = "";
		this.Status = 0;
		this.EffectPayTime = 0;
		this.Quantity = 0;
	}

}
