/*
 * Records a downloaded game package as a numeric id plus a package name that defaults to empty.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 下载过的游戏包
 */
public class PackageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_iId;
	public String m_sPackageName = "";
}
