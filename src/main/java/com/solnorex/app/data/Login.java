/*
 * Serializable login record with no constructor, so its strings and lists start null and its
 * numbers start at 0, unlike User.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 登录
 * 
 */
public class Login implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Id;
	public float Balance;
	public String Code;
	public String Name;
	public String Password;
	public String PhoneNumber;
	public int Score;
	public String DESKey;
	public List<Technician> Technicians;
	public List<Store> Shops;
}
