/*
 * One search hit, pairing a comic's BriefItem with a DetailItem; both fields start null.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 搜索结果中的一项
 */
public class ResultItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public BriefItem m_BriefItem;
	public DetailItem m_DetailItem;
}
