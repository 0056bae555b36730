/*
 * Serializable skill record with two int icon ids, one for the chosen look and one for the
 * unchosen look, and a selected flag that starts false.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class Skill implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public int Id;
	public String Name;
	public int notChooseIconId;
	public int isChooseIconId;
	public boolean selected;

	/**
	 * 
	 * constructor
	 */
	public Skill() {
		this.Id = 0;
		this.Name = "";
		this.notChooseIconId = 0;
		this.isChooseIconId = 0;
		this.selected = false;
	}
}
