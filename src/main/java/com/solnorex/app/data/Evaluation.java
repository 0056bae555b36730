/*
 * Serializable record of one review, tied to an order by OrderId, with a star count, comment,
 * author name, image and phone; construction zeroes the numbers and empties the strings.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 评价
 * 
 */
public class Evaluation implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public int OrderId;
	public int Star;
	public String Comment;
	public String CreateAt;
	public String Name;
	public String HeadImg;
	public String PhoneNumber;

	/**
	 * 
	 * constructor
	 */
	public Evaluation() {
		this.Id = 0;
		this.Comment = "";
		this.CreateAt = "";
		this.HeadImg = "";
		this.Name = "";
		this.OrderId = 0;
		this.PhoneNumber = "";
		this.Star = 0;
	}

}
