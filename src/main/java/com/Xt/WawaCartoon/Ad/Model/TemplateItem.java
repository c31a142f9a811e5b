/*
 * Holds one template block of the games list: its type string and the games parsed under it.
 */
package com.Xt.WawaCartoon.Ad.Model;

import com.Xt.WawaCartoon.Model.GameItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边游戏的一个模板块
 */
public class TemplateItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 模板类型 "1".."8" */
	public String m_sType = "";
	/** 模板里的游戏 */
	public List<GameItem> m_lGameItem = new ArrayList<GameItem>();
}
