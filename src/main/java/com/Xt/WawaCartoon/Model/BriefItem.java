/*
 * A serializable record of one comic's summary fields, filled from server responses and from the
 * brief tables by DataManager.
 */
package com.Xt.WawaCartoon.Model;

import com.Xt.WawaCartoon.util.LogUtil;

import java.io.Serializable;

/**
 * 一部漫画的简介
 */
public class BriefItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_iBriefId;
	public int m_iIndexId;
	public String m_sTitle = "";
	/** 连载状态(连载中/已完结)与分类词 */
	public String m_sSearch = "";
	/** 人气 "0".."10" */
	public String m_sPopular = "0";
	public String m_sContent = "";
	public String m_sUpdateTime = "";
	public String m_sLogoUrl = "";

	/**
	 * Logs the fields except m_sContent, for debugging.
	 */
	public void Show() {
		LogUtil.Log("BriefItem id:" + m_iBriefId + " index:" + m_iIndexId + " title:" + m_sTitle + " search:" + m_sSearch
				+ " popular:" + m_sPopular + " update:" + m_sUpdateTime + " logo:" + m_sLogoUrl);
	}
}
