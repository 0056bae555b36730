/*
 * Pairs one Technician with one AddServices, both null at first; with no declared
 * serialVersionUID, the runtime derives one from the class shape.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 * 技师及附加服务
 * 
 */
public class TechAndService implements Serializable {

	public Technician Tech;
	public AddServices Service;

	/**
	 * 
	 * constructor
	 */
	public TechAndService() {
		this.Tech = null;
		this.Service = null;
	}

}
