/*
 * A home-page recommendation block whose m_iType picks the layout for the images held in
 * m_lImages.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐的一块
 */
public class RecommendItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 版式 1..8 */
	public int m_iType;
	public List<RecommendImage> m_lImages = new ArrayList<RecommendImage>();
}
