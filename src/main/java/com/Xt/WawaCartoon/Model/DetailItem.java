/*
 * Serializable record of one comic chapter, with string fields defaulting to empty and booleans to
 * false; Show logs the ids, title, zip url, neighbour ids and both flags, but only the count of
 * pictures rather than the pictures themselves.
 */
package com.Xt.WawaCartoon.Model;

import com.Xt.WawaCartoon.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一部漫画的一个章节
 */
public class DetailItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_iDetailId;
	public int m_iIndexId;
	public int m_iBriefId;
	public String m_sTitle = "";
	public String m_sUpdateTime = "";
	public String m_sZipUrl = "";
	/**
	 * Neighbouring chapter ids are kept as strings, not ints, and default to empty.
	 */
	public String m_sNextId = "";
	public String m_sBeforeId = "";
	public boolean m_bCollectionStatus = false;
	public boolean m_bDownloadStatus = false;
	/** 章节zip大小(M) */
	public double m_size;
	/**
	 * Starts as an empty list, so Show's size() call works on a fresh instance.
	 */
	public List<PictureItem> m_lPictures = new ArrayList<PictureItem>();

	public void Show() {
		LogUtil.Log("DetailItem id:" + m_iDetailId + " index:" + m_iIndexId + " brief:" + m_iBriefId + " title:" + m_sTitle
				+ " zip:" + m_sZipUrl + " next:" + m_sNextId + " before:" + m_sBeforeId + " collection:" + m_bCollectionStatus
				+ " download:" + m_bDownloadStatus + " pictures:" + m_lPictures.size());
	}
}
