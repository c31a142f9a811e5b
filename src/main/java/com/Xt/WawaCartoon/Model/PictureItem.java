/*
 * One chapter image: its url, its file name inside the zip, and its name once moved to local
 * storage.
 */
package com.Xt.WawaCartoon.Model;

import java.io.Serializable;

/**
 * 章节里的一张图片
 */
public class PictureItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int m_iId;
	public String m_sUrl = "";
	/** zip包里的文件名 */
	public String m_sWebName = "";
	/** 移动到本地后的文件名 */
	public String m_sLocalName = "";
}
