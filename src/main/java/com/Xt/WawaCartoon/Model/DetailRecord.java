/*
 * Pairs one comic's BriefItem with its chapter list; the list starts empty while m_BriefItem
 * starts null.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一部漫画与它的章节
 */
public class DetailRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public BriefItem m_BriefItem;
	public List<DetailItem> m_lDetailItem = new ArrayList<DetailItem>();
}
