package com.Xt.WawaCartoon.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 单个网络连接的封装,连接经NetUtil.openConnection打开(有代理时走代理)
 *
 */
public class NetUtils {

	private Context m_Context;

	private HttpURLConnection m_Connection;

	private InputStream m_InputStream;

	public NetUtils(Context context) {
		m_Context = context;
	}

	/**
	 * 打开连接
	 * 
	 * @param sUrl
	 * @return 无网络或地址错误时返回null
	 */
	public HttpURLConnection openConnection(String sUrl) {
		m_Connection = NetUtil.openConnection(m_Context, sUrl);
		return m_Connection;
	}

	/**
	 * 已打开连接的输入流
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream getInStream() throws IOException {
		if (m_Connection == null) {
			throw new IOException("connection not opened");
		}
		m_InputStream = m_Connection.getInputStream();
		return m_InputStream;
	}

	/**
	 * 关闭输入流并断开连接
	 */
	public void close() {
		if (m_InputStream != null) {
			try {
				m_InputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_InputStream = null;
		}
		if (m_Connection != null) {
			m_Connection.disconnect();
			m_Connection = null;
		}
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorking(Context context) {
		return NetUtil.isNetAvailable(context);
	}
}
