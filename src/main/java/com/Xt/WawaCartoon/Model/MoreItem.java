/*
 * One More-list entry: MoreList shows title in a row and opens url when the row is tapped.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 更多应用中的一项
 */
public class MoreItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String url = "";
}
