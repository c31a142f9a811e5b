/*
 * One page of a comic's chapters, wrapping a DetailRecord with its page number and page count.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 三级分类: 一部漫画的一页章节
 */
public class ThirdClassify implements Serializable {
	private static final long serialVersionUID = 1L;

	public DetailRecord m_DetailRecord;
	public int m_iPageNo;
	public int m_iPageCount;
}
