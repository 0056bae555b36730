/*
 * Serializable error record that extends ResultMsg, so besides its own fault and field strings it
 * also carries the inherited Code, Msg and Content.
 */
package com.solnorex.app.data;

import java.util.List;

/**
 * 验证错误对象
 * 
 */
public class GreatOrderFail extends ResultMsg {

	private static final long serialVersionUID = -5624511078785731326L;

	public String Faultcode;
	public String Faultstring;
	public String Faultactor;
	public String Detail;
	public String Message;
	public String Key;
	public String Name;
	public String Field;
	public String Tmpl;
	/**
	 * LimitValue is the only field the constructor leaves unset, so it starts null.
	 */
	public List<Integer> LimitValue;
	public int Value;

	/**
	 * 
	 * constructor
	 */
	public GreatOrderFail() {
		this.Faultcode = "";
		this.Faultstring = "";
		this.Faultactor = "";
		this.Detail = "";
		this.Message = "";
		this.Key = "";
		this.Name = "";
		this.Field = "";
		this.Tmpl = "";
		this.Value = 0;
	}
}
