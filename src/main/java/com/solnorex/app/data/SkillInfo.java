/*
 * Serializable skill record with a long id plus name, description and image strings, all zeroed or
 * emptied on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 技能
 * 
 */
public class SkillInfo implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public long Id;
	public String Name;
	public String Desc;
	public String Img;

	/**
	 * 
	 * constructor
	 */
	public SkillInfo() {
		this.Id = 0;
		this.Name = "";
		this.Desc = "";
		this.Img = "";
	}

}
