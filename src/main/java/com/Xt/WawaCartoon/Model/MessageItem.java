/*
 * Push-message record naming a comic and its latest chapter number, all held as strings.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 推送消息: 一部漫画的最新章节
 */
public class MessageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String lastNo = "";
}
