/*
 * Pairs a chapter with one of its pictures as one serializable page, so a page can travel inside
 * fragment arguments.
 */
package com.Xt.WawaCartoon.Read;

import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.PictureItem;

import java.io.Serializable;

/**
 * 阅读器中的一页：所属章节和该页图片
 */
public class ImageLink implements Serializable {
	private static final long serialVersionUID = 1L;

	public DetailItem m_DetailItem;
	public PictureItem m_pic;

	public ImageLink(DetailItem detailItem, PictureItem pic) {
		m_DetailItem = detailItem;
		m_pic = pic;
	}
}
