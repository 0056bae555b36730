/*
 * Serializable version-check result: newversion starts false and both address strings start empty,
 * so an unfilled object reads as no new version.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class CheckNewVersion implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	// 是否有新版本
	public boolean newversion;
	// ios最新版本地址
	public String iosurl;
	// android最新版本地址
	public String androidurl;

	/**
	 * 
	 * constructor
	 */
	public CheckNewVersion() {
		this.newversion = false;
		this.iosurl = "";
		this.androidurl = "";
	}
}
