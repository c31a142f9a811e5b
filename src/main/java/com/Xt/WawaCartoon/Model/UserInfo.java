/*
 * Holds the login status flag and user name; the getters only return the public fields, and
 * username stays null until it is set.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 0 未登录, 1 已登录 */
	public int status = 0;
	public String username;

	public int getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}
}
