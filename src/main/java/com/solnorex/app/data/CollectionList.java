/*
 * Serializable pair of a technician list and a shop list; the constructor sets neither, so both
 * stay null until assigned.
 */
package com.solnorex.app.data;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 收藏信息
 * 
 */
public class CollectionList implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public List<Technician> TechSummarys;
	public List<Store> ShopSummarys;

	/**
	 * 
	 * constructor
	 */
	public CollectionList() {
	}

}
