/*
 * Serializable charge record with snake_case fields, nesting Refunds, Credential and Metadata
 * objects that the constructor leaves null.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class PingChargeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String object;
	public int created;
	/**
	 * livemode starts true, while paid and refunded start false.
	 */
	public boolean livemode;
	public boolean paid;
	public boolean refunded;
	public Refunds refunds;
	public String app;
	public String channel;
	public String order_no;
	public String client_ip;
	/**
	 * The three amount fields are int, so they hold whole numbers only and overflow past
	 * Integer.MAX_VALUE.
	 */
	public int amount;
	public int amount_settle;
	public int amount_refunded;
	public String currency;
	public String subject;
	public String body;
	public String extra;
	public int time_expire;
	public int time_settle;
	/**
	 * transaction_no is an int, unlike order_no, so it cannot keep leading zeros or non-digit
	 * characters.
	 */
	public int transaction_no;
	public String description;
	/**
	 * failure_code starts at 0 and failure_msg starts empty, so an unfilled object shows no
	 * failure.
	 */
	public int failure_code;
	public String failure_msg;
	public Credential credential;
	public Metadata metadata;

	/**
	 * 
	 * constructor
	 */
	public PingChargeInfo() {
		this.id = "";
		this.object = "";
		this.created = 0;
		this.livemode = true;
		this.paid = false;
		this.refunded = false;
		this.app = "";
		this.channel = "";
		this.order_no = "";
		this.client_ip = "";
		this.amount = 0;
		this.amount_settle = 0;
		this.amount_refunded = 0;
		this.currency = "";
		this.subject = "";
		this.body = "";
		this.extra = "";
		this.time_expire = 0;
		this.time_settle = 0;
		this.transaction_no = 0;
		this.description = "";
		this.failure_code = 0;
		this.failure_msg = "";
	}
}
