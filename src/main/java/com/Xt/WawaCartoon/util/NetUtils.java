/*
 * Wraps one HTTP connection obtained from NetUtil.openConnection. Callers open it, read through
 * getInStream, then call close, which closes the stream and disconnects and may be called at any
 * point. The static DownloadFile streams a URL into a .tmp file beside the target and moves it
 * into place only after the whole body is written. Readers that test for the target file, such as
 * AsyncImageLoader, therefore never see a partial download.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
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
			// Calling getInStream before openConnection, or after openConnection returned null,
			// throws this exception.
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

	/**
	 * 下载到临时文件,完成后改名为本地缓存文件
	 */
	public static boolean DownloadFile(Context context, String sUrl, String sLocalPath) {
		File temp = new File(sLocalPath + ".tmp");
		try {
			HttpURLConnection conn = NetUtil.openConnection(context, sUrl);
			if (conn == null) {
				return false;
			}
			try {
				// Any status other than 200 returns false before a temp file is created.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				File parent = temp.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream ins = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(temp);
				try {
					byte[] data = new byte[NetUtil.BUFFER_SIZE];
					int count;
					while ((count = ins.read(data, 0, NetUtil.BUFFER_SIZE)) != -1) {
						fos.write(data, 0, count);
					}
				} finally {
					fos.close();
					ins.close();
				}
			} finally {
				conn.disconnect();
			}
			return FileUtil.MoveFile(temp.getAbsolutePath(), sLocalPath);
		} catch (Exception e) {
			e.printStackTrace();
			// The temp file is deleted so a transfer that fails partway leaves no partial file
			// behind.
			temp.delete();
		}
		return false;
	}
}
