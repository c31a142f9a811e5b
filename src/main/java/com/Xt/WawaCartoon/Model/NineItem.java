/*
 * Grid navigation entry holding id, title, icon url and target url, each defaulting to an empty
 * string.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 九宫格导航项
 */
public class NineItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String title = "";
	public String iconUrl = "";
	public String url = "";
}
