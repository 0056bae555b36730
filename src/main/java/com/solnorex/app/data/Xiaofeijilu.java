/*
 * Serializable log entry holding creation and begin times as unchecked strings, along with a user
 * id, channel, people count, service time and a Number int, all zeroed or emptied on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 消费记录
 * 
 */
public class Xiaofeijilu implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public String CreateAt;
	public String Description;
	public int Number;
	public long UserId;
	public String Channel;
	public String BeginTime;
	public int PeopleCount;
	public int ServiceTime;

	/**
	 * 
	 * constructor
	 */
	public Xiaofeijilu() {
		this.Id = 0;
		this.CreateAt = "";
		this.Description = "";
		this.Number = 0;
		this.UserId = 0;
		this.Channel = "";
		this.BeginTime = "";
		this.PeopleCount = 0;
		this.ServiceTime = 0;
	}

}
