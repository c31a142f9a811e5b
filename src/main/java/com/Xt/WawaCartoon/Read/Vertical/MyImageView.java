/*
 * An ImageView that carries the width and height given at construction as public fields.
 */
package com.Xt.WawaCartoon.Read.Vertical;

import android.content.Context;
import android.widget.ImageView;

/**
 * 画廊中的一页，记下显示区域(屏幕)的宽高
 */
public class MyImageView extends ImageView {
	public int m_iWidth;
	public int m_iHeight;

	public MyImageView(Context context, int w, int h) {
		super(context);
		m_iWidth = w;
		m_iHeight = h;
	}
}
