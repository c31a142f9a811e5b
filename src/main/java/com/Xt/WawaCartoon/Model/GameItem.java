/*
 * Serializable description of one peripheral game; its text fields default to empty strings and
 * its image list starts empty.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边游戏
 */
public class GameItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	/** 星级 0..10 */
	public int star;
	public String title = "";
	public String content = "";
	public String imageUrl = "";
	public String iconUrl = "";
	/** 字节数 */
	public String size = "0";
	public String language = "";
	public String m_sCompany = "";
	/** 包名 */
	public String name = "";
	public String fileUrl = "";
	/**
	 * A list separate from the single imageUrl and iconUrl fields.
	 */
	public List<String> m_lImageUrls = new ArrayList<String>();
}
