/*
 * One image in a recommendation block, pointing to a chapter id, with description, url and local
 * file name.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 推荐块中的一张图片
 */
public class RecommendImage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 章节id */
	public int m_iId;
	public String m_sDesc = "";
	public String m_sUrl = "";
	public String m_sLocalName = "";
}
