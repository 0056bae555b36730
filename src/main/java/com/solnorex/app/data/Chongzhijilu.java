/*
 * Serializable holder of a single Channel string, which is set to empty on construction.
 */
package com.solnorex.app.data;

import java.io.Serializable;

public class Chongzhijilu implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;

	public String Channel;

	public Chongzhijilu() {
		this.Channel = "";
	}

}
