/*
 * Static file helpers built on java.io: storage roots, existence checks, deletion, recursive
 * delete, move with a copy fallback, UTF-8 text read and write, suffix search and zip extraction.
 * Failures print the stack trace and are reported as false or null rather than thrown. Every
 * stream copy goes through the private copy loop with an 8 KiB buffer.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 *
 */
public class FileUtil {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * SD卡是否已挂载
	 * 
	 * @return
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录(不带结尾的"/")
	 * 
	 * @return
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 程序自己的files目录(openFileOutput写入的目录)
	 * 
	 * @param context
	 * @return
	 */
	public static String AppDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean FileExist(String sPath) {
		if (sPath == null) {
			return false;
		}
		return new File(sPath).exists();
	}

	public static boolean DeleteFile(String sPath) {
		if (sPath == null) {
			return false;
		}
		File file = new File(sPath);
		// Returns false for directories and missing paths; DeleteDir handles directories.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其下所有文件
	 * 
	 * @param sPath
	 * @return
	 */
	public static boolean DeleteDir(String sPath) {
		if (sPath == null) {
			return false;
		}
		return deleteRecursive(new File(sPath));
	}

	/**
	 * Children are deleted depth-first, so each directory is empty by the time its own delete
	 * runs. The result reflects only the top-level delete, so a child that could not be removed
	 * shows up as false here.
	 */
	private static boolean deleteRecursive(File file) {
		if (!file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}

	/**
	 * 移动文件,目标目录不存在时创建;不能直接改名时复制后删除原文件
	 * 
	 * @param sFrom
	 * @param sTo
	 * @return
	 */
	public static boolean MoveFile(String sFrom, String sTo) {
		File from = new File(sFrom);
		File to = new File(sTo);
		if (!from.exists()) {
			return false;
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The existing target is removed first because renameTo may fail when the destination
		// exists.
		if (to.exists()) {
			to.delete();
		}
		// renameTo fails across file systems, such as from internal storage to the SD card, and
		// the copy below handles that case.
		if (from.renameTo(to)) {
			return true;
		}
		try {
			InputStream ins = new FileInputStream(from);
			OutputStream os = new FileOutputStream(to);
			try {
				copy(ins, os);
			} finally {
				ins.close();
				os.close();
			}
			// The source is deleted only after both streams close without error, and the result of
			// delete is ignored.
			from.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读取文本文件(UTF-8),不存在或失败时返回null
	 * 
	 * @param sPath
	 * @return
	 */
	public static String ReadFile(String sPath) {
		File file = new File(sPath);
		// Missing paths and directories return null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream ins = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			try {
				copy(ins, outStream);
			} finally {
				ins.close();
			}
			return new String(outStream.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 写文本文件(UTF-8,覆盖原内容)
	 * 
	 * @param sPath
	 * @param sData
	 * @return
	 */
	public static boolean WriteFile(String sPath, String sData) {
		try {
			File file = new File(sPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// FileOutputStream truncates an existing file, so the old text is replaced rather than
			// appended.
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(sData.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 取目录下文件名以sSuffix结尾的文件
	 * 
	 * @param sDir
	 * @param sSuffix
	 * @param bRecursive 是否包括子目录
	 * @return 文件绝对路径列表
	 */
	public static List<String> GetFiles(String sDir, String sSuffix, boolean bRecursive) {
		List<String> list = new ArrayList<String>();
		if (sDir != null) {
			listFiles(new File(sDir), sSuffix, bRecursive, list);
		}
		return list;
	}

	private static void listFiles(File dir, String sSuffix, boolean bRecursive, List<String> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (bRecursive) {
					listFiles(file, sSuffix, bRecursive, list);
				}
			} else if (file.getName().endsWith(sSuffix)) {
				list.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * 解压zip文件到目录,落在目标目录之外的条目跳过
	 * 
	 * @param sZipPath
	 * @param sDestDir
	 * @return
	 */
	public static boolean Unzip(String sZipPath, String sDestDir) {
		try {
			File destDir = new File(sDestDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			// The trailing separator keeps a sibling such as /data/out2 from passing the prefix
			// test for /data/out.
			String sDestCanonical = destDir.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(sZipPath));
			try {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					File out = new File(destDir, entry.getName());
					// Canonical paths resolve .. segments and links, so an entry named ../x
					// resolves outside destDir and is skipped instead of written.
					if (!out.getCanonicalPath().startsWith(sDestCanonical)) {
						LogUtil.Log("Unzip skip entry:" + entry.getName());
						continue;
					}
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					File parent = out.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					OutputStream os = new FileOutputStream(out);
					try {
						// ZipInputStream returns -1 at the end of the current entry, so copy
						// writes only this entry's bytes to each file.
						copy(zis, os);
					} finally {
						os.close();
					}
				}
			} finally {
				zis.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void copy(InputStream ins, OutputStream os) throws java.io.IOException {
		byte[] data = new byte[BUFFER_SIZE];
		int count;
		while ((count = ins.read(data, 0, BUFFER_SIZE)) != -1) {
			os.write(data, 0, count);
		}
	}
}
