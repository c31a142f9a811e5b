/*
 * One page of search results: the hits on that page, plus the page number and page count used for
 * paging.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<ResultItem> m_lResultItem = new ArrayList<ResultItem>();
	public int m_iPageNo;
	public int m_iPageCount;
}
