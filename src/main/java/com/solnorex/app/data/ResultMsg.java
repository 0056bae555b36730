/*
 * Base serializable response: Code and Msg start null, Content holds the payload, and orderNum and
 * charge start empty.
 */
package com.solnorex.app.data;

import java.io.Serializable;

/**
 * 
 *  返回消息
 * 
 */
public class ResultMsg implements Serializable {

	private static final long serialVersionUID = 1968809143666777751L;

	public String Code;
	public String Msg;
	
	public MyContent Content;
	
	public String orderNum = "";
	public String charge = "";
}
