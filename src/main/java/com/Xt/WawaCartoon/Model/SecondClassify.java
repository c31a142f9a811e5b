/*
 * One page of the comics in a category, listed as BriefItems, with the page number and page count
 * used for paging.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类: 一个分类下的漫画
 */
public class SecondClassify implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<BriefItem> m_lClassifyArray = new ArrayList<BriefItem>();
	public int m_iPageNo;
	public int m_iPageCount;
}
