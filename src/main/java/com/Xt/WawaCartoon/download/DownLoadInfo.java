/*
 * Tracks one file download: where it comes from, where it is saved, how many bytes have arrived,
 * and whether it should run or pause. It is also a Parcelable, so its state can be sent in a
 * broadcast. download() first asks the server for the size if that is not known yet, then opens
 * the save file at the current offset and hands it to a DownloadThread. It then polls that thread,
 * reports progress to a listener, restarts the thread after a failure and stops once the thread
 * finishes or the task is paused. The pause flag, the byte count and the save path are shared with
 * the thread and the owning service through setters.
 */
package com.Xt.WawaCartoon.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

//下载管理类
public class DownLoadInfo implements Parcelable {
	public static final String NEW_VERSION_TASK = "";
	public static final int MODEL_DEFAULT = 1;
	public static final int MODEL_AUTO_OPEN = 2;
	/**
	 * Passed to onDownloadSize in place of a byte count when the size lookup in init fails, so a
	 * listener can tell a failure from progress.
	 */
	public static final int TIME_OUT = -1;
	private String id;// 下载列表显示，专用id,取自detailid。
	private URL url;
	private int block;// 分块
	private String precent;// 百分比
	private int size;// 总大小
	private int curSize;// 当前值
	private String sReleaseDir;
	private String sDescription;//下载列表显示的文字。
	private String name;// 文件名称
	private String urlpath;// 下载文件地址
	/**
	 * True lets the transfer run and false pauses it; the polling loop in download() reads it on
	 * every pass.
	 */
	private boolean isFlag = true;// 是否继续下载，false 为暂停
	private DownloadThread thread = null;// 执行下载的线程
	public boolean isDelete = false;// 是否从下载列表中删除
	private Context mContext;
	private RandomAccessFile randOut;// 文件流
	/**
	 * Fetched once when the class loads and shared by all instances; init writes a record through
	 * it after learning the size.
	 */
	private static DBHelperofDownload db = MainActivity.getDBofDownload();
	/**
	 * Static and shared: each constructor that takes a Context overwrites it, and setName joins it
	 * with the file name, so it must be set before setName runs.
	 */
	public static String savepath = "";
	private File savefile;

	/**
	 * 创建parcelable，用于通过广播传递下载信息。
	 */
	public static final Parcelable.Creator<DownLoadInfo> CREATOR = new Creator<DownLoadInfo>() {

		@Override
		public DownLoadInfo[] newArray(int size) {
			return new DownLoadInfo[size];
		}

		@Override
		public DownLoadInfo createFromParcel(Parcel source) {
			// The no-argument constructor leaves context, url, release dir and savefile unset, so
			// a parcelled copy carries display data only. Fields must be read in the same order
			// writeToParcel writes them.
			DownLoadInfo downloadInfo = new DownLoadInfo();
			downloadInfo.id = source.readString();
			downloadInfo.name = source.readString();
			downloadInfo.urlpath = source.readString();
			downloadInfo.curSize = source.readInt();
			downloadInfo.size = source.readInt();
			// Boolean fields travel as ints with 0 meaning true, matching writeToParcel.
			downloadInfo.isFlag = source.readInt()==0;
			downloadInfo.isDelete =source.readInt()==0;
			downloadInfo.sDescription = source.readString();
			return downloadInfo;
		}

	};

	public DownLoadInfo() {

	}

	/**
	 * Any exception is printed and swallowed, so bad input leaves a partly filled object.
	 */
	public DownLoadInfo(Context context, String urlstring, String sDescription,String sDir,String sId) {
		try {
			savepath = CommonUtil.getSuitableDir(context) + ConstantsUtil.DOWNLOAD_DIR;
			File filefolder = new File(savepath);
			if (!filefolder.exists()) {
				filefolder.mkdirs();//创建多级目录
			}
			this.id = sId;
			this.sDescription = sDescription;
			this.sReleaseDir = sDir;
			this.mContext = context;
			this.urlpath = urlstring;
			this.url = getUrl();
			setName(urlstring.substring(urlstring.lastIndexOf("/") + 1));// 获取文件名称
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DownLoadInfo(Context context) {
		mContext = context;
		savepath = CommonUtil.getSuitableDir(context)+ConstantsUtil.DOWNLOAD_DIR;
		File filefolder = new File(savepath);
		if (!filefolder.exists()) {
			filefolder.mkdirs();
		}
	}

	/**
	 * 初始化下载信息
	 */
	private void init() {
		// Connects once only to learn the content length. Both IO failures and a non-2xx answer
		// come out as RuntimeException for download() to catch.
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setRequestMethod("GET");// 请求方式
			conn.connect();// 与服务器连接
			conn.getInputStream();// 开始下载
			// Only a 2xx answer sets size and stores the record. Any other answer, or a failed
			// connection, throws a RuntimeException that reaches download(), which reports TIME_OUT.
			if (conn.getResponseCode() / 100 == 2) {
				// getContentLength gives -1 when the server sends no length, which the next check
				// turns into a failure.
				this.size = conn.getContentLength();
				if (size <= 0)
					throw new RuntimeException("无法获知文件大小 ");
				db.saveInfos(this);
			} else
				throw new RuntimeException("无法获取文件 " + conn.getResponseCode());
			conn.disconnect();
		} catch (ProtocolException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Blocks the calling thread until the worker finishes or the task is paused. Returns the byte
	 * count reached at that point.
	 */
	public int download(final DownloadProgressListener listener)
			throws Exception {
		try {
			// A size of 0 means the size has not been looked up yet. If the lookup fails, the
			// listener gets TIME_OUT and size stays 0, so no worker starts and the loop below ends
			// after one pass.
			if (size == 0) {
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
					if (null != listener)
						listener.onDownloadSize(TIME_OUT);
				}
			}
			if (this.curSize < this.size) {// 尚未下载完成
				randOut = new RandomAccessFile(savefile, "rw");// 实例化流对象
				if (this.size > 0)
					randOut.setLength(this.size);
				// 设置下载开始位置
				randOut.seek(curSize);
				thread = new DownloadThread(this, randOut);
				thread.setPriority(Thread.NORM_PRIORITY+2);
				thread.start(); // 开启任务
			}
			boolean notFinish = true;// 下载未完成
			// 循环判断线程是否完成下载
			int progressNumb = 0;
			if (null != listener)
				listener.onDownloadSize(this.curSize);
			while (notFinish) {// 循环判断是否下载完毕
				notFinish = false;// 假定线程下载完成
				if (null == thread || thread.isFinish()) {// 下载完毕，直接完成。
				} else if (!isFlag) {
					Log.i("download", "下载没有完成" + isFlag + ",  " + getUrlpath());
					thread.setFlag(isFlag);
				} else {
					notFinish = true;// 如果发现线程未完成下载
					// A length of -1 from the worker is taken as failure; a new worker reopens the
					// file and resumes at curSize, keeping the bytes already written.
					if (thread.getDownLength() == -1) {// 如果下载失败,再重新下载
						randOut = new RandomAccessFile(savefile, "rw");
						// 设置下载开始位置
						randOut.seek(curSize);
						thread = new DownloadThread(this, randOut);
						thread.setPriority(Thread.NORM_PRIORITY+2);
						thread.start(); // 开启任务
					}
					// The counter checks 0 through 10 before resetting, so progress goes out on
					// every 11th poll, about every 1.3 seconds at 120 ms per poll.
					if (progressNumb++ == 10) {
						progressNumb = 0;
						if (null != listener) {
							listener.onDownloadSize(this.curSize);
						}
					}
				}
				Thread.sleep(120);// 休眠120毫秒
			}
			if (null != listener)
				listener.onDownloadSize(this.curSize);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("download fila");
		}
		return this.curSize;
	}

	// 同步锁，防止多个线程下载时重复处理
	public synchronized void append(int length) {
		this.curSize += length;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setUrlpath(String urlpath) {
		this.urlpath = urlpath;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public void setPrecent(String precent) {
		this.precent = precent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public String getDescription() {
		return sDescription;
	}
	public void setDescription(String sDescription) {
		this.sDescription = sDescription;
	}
	public String getRealeaseDir()
	{
		return sReleaseDir;
	}
	public void setRealeaseDir(String sDir)
	{
		sReleaseDir = sDir;
		File filefolder = new File(sReleaseDir);
		if (!filefolder.exists()) {
			filefolder.mkdirs();//创建多级目录
		}
	}
	/**
	 * @param name
	 *            设置的文件名称
	 */
	public void setName(String name) {
		this.name = name;
		savefile = new File(savepath, name);// 实例化文件对象
	}

	public int getCurSize() {
		return curSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setCurSize(int curSize) {
		this.curSize = curSize;
	}

	public String getUrlpath() {
		return urlpath;
	}

	public int getBlock() {
		return block;
	}

	public File getSavefile() {
		return savefile;
	}

	public String getAppPath() {
		return savepath + "/" + name;
	}

	/**
	 * @param isFlag
	 *            the isFlag to set
	 */
	public void setFlag(boolean isFlag) {
		// Forwards to the running worker first, so a pause reaches the transfer even before the
		// polling loop notices it.
		if (null != thread) {
			thread.setFlag(isFlag);
		}
		this.isFlag = isFlag;
	}

	public boolean isFlag() {
		return isFlag;
	}

	/**
	 * Builds the URL lazily and caches it. Returns null if urlpath is malformed.
	 */
	public URL getUrl() {
		try {
			if (null == url)
				url = new URL(urlpath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 下载进度的监听接口
	public interface DownloadProgressListener {
		public void onDownloadSize(int curSize);
	}

	/**
	 * Example: curSize 512 and size 2048 give 0.25, then round(2500)/100 = 25.0, so "25.0%". Once
	 * curSize reaches size the text is forced to "100.0%".
	 */
	public String getPrecent() {
		if (size != 0) {
			float itemp = (Float.valueOf(this.curSize) / Float
					.valueOf(this.size));
			// 百分比
			precent = Math.round(itemp * 10000) / 100f + "";
			precent += "%";
			if((getCurSize() >= getSize() && curSize != 0 && getSize() != 0) )
				precent = "100.0%";
		} else {
			precent = "0％";
		}
		return precent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(urlpath);
		dest.writeInt(curSize);
		dest.writeInt(size);
		dest.writeInt(isFlag?0:1);
		dest.writeInt(isDelete?0:1);
		dest.writeString(sDescription);
	}

	@Override
	public int hashCode() {
		// Every instance gives the same hash, so hash-based collections fall back to equals, which
		// compares urlpath.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// An empty url path on either side never counts as equal; otherwise two records are equal
		// when their url paths match.
		DownLoadInfo tmp = (DownLoadInfo) o;
		if(("").equals(this.urlpath) || ("").equals(tmp.getUrlpath())) return false;
		return this.urlpath.equals(tmp.getUrlpath());
	}
	
	public CharSequence getDown_size(){
		// If more bytes were counted than the total, the display shows total/total.
		if(getCurSize()>getSize()){
			return StringUtils.byte2Million(getSize())+"/"+StringUtils.byte2Million(getSize());
		}else{
			return StringUtils.byte2Million(getCurSize())+"/"+StringUtils.byte2Million(getSize());
		}
	}
}
