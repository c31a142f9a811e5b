/*
 * Sends HTTP downloads, GETs and POSTs after checking for an active network, opening each
 * connection through openConnection, which goes via the system default proxy when one is set. Get
 * and Post return a map with the response code under "status" and a ByteArrayOutputStream under
 * "body"; an empty map means no request, an exception or a cut-off body. The retry helpers repeat
 * Get or Post across hosts, or up to three times, and stop at the first map holding a status.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 网络请求的工具类
 *
 *
 */
public class NetUtil {

	/** 连接超时25s */
	public static int TIMEOUT = 25 * 1000;
	
	/** 缓冲区大小设为8k */
	public static int BUFFER_SIZE = 8 * 1024;

	/**
	 * 下载文件到本地的方法
	 * 
	 * @param cContext
	 * @param sUrl
	 * @param sToFile
	 * @return
	 */
	public static boolean Download(Context cContext, String sUrl, String sToFile) {
		boolean bResult = false;
		// No network, or a null or empty URL, skips everything and returns false without touching
		// sToFile.
		if (isNetAvailable(cContext) && sUrl != null && !sUrl.equals("")) {
			try {

				HttpURLConnection conn = openConnection(cContext, sUrl);

				LogUtil.Log("sUrl:" + sUrl);
				// The string is built before LogUtil checks DEBUG, so getResponseCode always runs
				// here and sends the request; a null conn throws at this point and ends in the
				// outer catch.
				LogUtil.Log("Download Get ResponseCode---------" + conn.getResponseCode());

				FileUtil.DeleteFile(sToFile);

				String sTempName = "_temp";
				FileOutputStream fos = cContext.openFileOutput(sTempName, Context.MODE_APPEND);
				InputStream ins = conn.getInputStream();
				if (fos != null && ins != null) {
					byte[] data = new byte[BUFFER_SIZE];
					int count = 0;
					try {
						// Each read copies at most BUFFER_SIZE (8192) bytes; a 20000-byte body may
						// arrive as 8192, 8192 and 3616, then -1 ends the loop.
						while ((count = ins.read(data, 0, BUFFER_SIZE)) != -1) {
							fos.write(data, 0, count);
						}
					} catch (SocketTimeoutException e) {
						// After a timeout, count still holds the last positive read (or 0), not
						// -1, so the finally block reports failure.
						e.printStackTrace();
					}

					finally {
						fos.close();
						ins.close();
						String sFullTempName = FileUtil.AppDir(cContext) + "/" + sTempName;
						// The move runs even after a timeout, so sToFile may hold a partial body;
						// callers should trust the return value, not the file's presence.
						FileUtil.MoveFile(sFullTempName, sToFile);
						// Only a read that reached the end of the stream counts as done.
						bResult = count == -1;
					}
				}
			}

			catch (Exception e) {
				// Any other exception, including one thrown by the move, leaves bResult false.
				e.printStackTrace();
			}
		}
		LogUtil.Log("Download result:" + bResult);
		return bResult;

	}
	
	public static String getHTTPFileName(String url) {
		// Returns the text after the last slash: a path ending in /a/b.zip gives b.zip, a trailing
		// slash gives an empty string, and a string with no slash comes back whole because
		// lastIndexOf returns -1.
		return url.substring(url.lastIndexOf("/")+1);
	}

	/**
	 * get方式请求的方法
	 * 
	 * @param cContext
	 * @param sUrl
	 * @return
	 */
	public static Map<String, Object> Get(Context cContext, String sUrl) {
		Map<String, Object> mReturnMap = new HashMap<String, Object>();

		if (isNetAvailable(cContext) && sUrl != null && !sUrl.equals("")) {
			try {

				HttpURLConnection conn = openConnection(cContext, sUrl);

				// TIMEOUT is read here, so changing it affects Get and Post but not Download,
				// which keeps openConnection's fixed 25 seconds.
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				LogUtil.Log("Get ResponseCode---------" + conn.getResponseCode());
				// The status is stored before the body is opened; a code of 400 or above makes
				// getInputStream throw, leaving a map with a status but no body, which the retry
				// helpers accept as an answer.
				mReturnMap.put("status", conn.getResponseCode());

				InputStream ins = conn.getInputStream();
				if (ins != null) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] data = new byte[BUFFER_SIZE];
					int count = 0;
					try {
						while ((count = ins.read(data, 0, BUFFER_SIZE)) != -1) {
							outStream.write(data, 0, count);
						}
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						// A cut-off body is no answer: without a status the retries try again.
						mReturnMap.remove("status");
						// Rethrowing skips the body put and lands in the outer catch, so the
						// caller gets an empty map.
						throw e;
					}
					ins.close();

					mReturnMap.put("body", outStream);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mReturnMap;
	}

	/**
	 * 依次向各服务器地址发送get请求，直到有一个返回状态
	 * 
	 * @param cContext
	 * @param vHost
	 * @param sUrlPath
	 * @return
	 */
	public static Map<String, Object> RetryHostGet(Context cContext, Vector<String> vHost, String sUrlPath) {
		Map<String, Object> mReturnMap = null;
		// An empty vHost skips the loop and returns null rather than an empty map.
		for (int i = 0; i < vHost.size(); i++) {
			// Host and path are joined with no separator added, so one of them must supply the
			// slash.
			String sUrl = vHost.elementAt(i) + sUrlPath;
			LogUtil.Log("sUrl:" + sUrl);
			mReturnMap = Get(cContext, sUrl);
			// The first host giving any status, error codes included, ends the loop; if none does,
			// the last host's empty map is returned.
			if (mReturnMap.get("status") != null) {
				break;
			}
		}

		return mReturnMap;
	}

	/**
	 * 依次向各服务器地址发送post请求，直到有一个返回状态
	 * 
	 * @param cContext
	 * @param vHost
	 * @param sUrlPath
	 * @param bArrayData
	 * @return
	 */
	public static Map<String, Object> RetryHostPost(Context cContext, Vector<String> vHost, String sUrlPath, byte[] bArrayData) {
		Map<String, Object> mReturnMap = null;
		// Same rules as RetryHostGet, with the same bArrayData posted to each host in turn.
		for (int i = 0; i < vHost.size(); i++) {
			String sUrl = vHost.elementAt(i) + sUrlPath;
			LogUtil.Log("sUrl:" + sUrl);
			mReturnMap = Post(cContext, sUrl, bArrayData);
			if (mReturnMap.get("status") != null) {
				break;
			}
		}

		return mReturnMap;
	}

	/**
	 * 以get方式重复（重试）发送请求
	 * 
	 * @param cContext
	 * @param sUrl
	 * @return
	 */
	public static Map<String, Object> RetryGet(Context cContext, String sUrl) {
		Map<String, Object> mReturnMap = null;
		// At most three attempts on the same URL, each a fresh Get, so an unreachable server can
		// cost about 75 seconds of connect timeouts.
		int iRetryTime = 3;
		for (int i = 0; i < iRetryTime; i++) {
			LogUtil.Log("sUrl:" + sUrl);
			mReturnMap = Get(cContext, sUrl);
			if (mReturnMap.get("status") != null) {
				break;
			}
		}

		return mReturnMap;
	}

	/**
	 * 以post方式重复(重试)发送请求
	 * 
	 * @param cContext
	 * @param sUrl
	 * @param bArrayData
	 * @return
	 */
	public static Map<String, Object> RetryPost(Context cContext, String sUrl, byte[] bArrayData) {
		Map<String, Object> mReturnMap = null;
		int iRetryTime = 3;
		for (int i = 0; i < iRetryTime; i++) {
			LogUtil.Log("sUrl:" + sUrl);
			// A post whose reply body timed out loses its status and is posted again, so the
			// server may receive the same data up to three times.
			mReturnMap = Post(cContext, sUrl, bArrayData);
			if (mReturnMap.get("status") != null) {
				break;
			}
		}

		return mReturnMap;
	}

	/**
	 * Post请求的接口定义
	 * 
	 * @param cContext
	 * @param sUrl
	 * @param bArrayData
	 * @return
	 */
	public static Map<String, Object> Post(Context cContext, String sUrl, byte[] bArrayData) {

		LogUtil.Log("sUrl:" + sUrl);
		Map<String, Object> mReturnMap = new HashMap<String, Object>();
		if (isNetAvailable(cContext) && sUrl != null && !sUrl.equals("")) {
			try {

				HttpURLConnection conn = openConnection(cContext, sUrl);

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				// The bytes are written as given, so callers must already form-encode bArrayData.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				// Getting the output stream opens the connection, so all settings above must come
				// first; a null bArrayData throws here and yields an empty map.
				conn.getOutputStream().write(bArrayData);
				conn.getOutputStream().flush();
				conn.getOutputStream().close();
				LogUtil.Log("Post ResponseCode---------" + conn.getResponseCode());
				mReturnMap.put("status", conn.getResponseCode());
				InputStream ins = conn.getInputStream();

				if (ins != null) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] data = new byte[BUFFER_SIZE];
					int count = 0;
					try {
						while ((count = ins.read(data, 0, BUFFER_SIZE)) != -1) {
							outStream.write(data, 0, count);
						}
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						// A cut-off body is no answer: without a status the retries try again.
						mReturnMap.remove("status");
						throw e;
					}
					ins.close();

					mReturnMap.put("body", outStream);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mReturnMap;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetAvailable(Context context) {

		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}
	
    /**
     * 打开网络连接，有默认代理时通过代理连接
     * 
     * @param cContext
     * @param sUrl
     * @return
     */
    public static HttpURLConnection openConnection(Context cContext, String sUrl) {
        HttpURLConnection con = null;
        // A blank URL or no network returns null, and the callers' catch blocks turn that into
        // failure.
        if (null != sUrl && !"".equals(sUrl.trim()) && isNetAvailable(cContext)) {
            try {
                URL url = new URL(sUrl);
                // android.net.Proxy supplies the system default proxy and java.net.Proxy wraps it
                // for the connection, hence the fully qualified name.
                if (Proxy.getDefaultHost() != null) {
                    // 有默认代理时以wap方式联网
                    java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
                    LogUtil.Log("wap方式联网  " + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());
                    con = (HttpURLConnection) url.openConnection(p);

                } else {
                    // 无代理时直接联网
                    con = (HttpURLConnection) url.openConnection();
                    LogUtil.Log("net方式联网  ");
                }
                // These are fixed values, not TIMEOUT, and Download has no other timeout setting.
                con.setConnectTimeout(25 * 1000);
                con.setReadTimeout(25 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return con;
    }
    
    public static int getNetType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Returns 1 only when the active network is mobile and the mobile network's extra info is
        // exactly cmwap; no active network gives 0.
        if (mobNetInfo != null && activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equals(mobNetInfo.getExtraInfo())) {
            return 1;
        } else {
            return 0;
        }
    }
}
