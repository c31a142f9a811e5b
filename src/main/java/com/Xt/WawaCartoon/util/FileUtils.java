/*
 * Java-serialization helpers that move objects to and from private files in the app's files
 * directory, or to and from byte arrays in memory. Callers such as the login screens pass the byte
 * array from serializableObject to saveSerial2Local, so the file holds a serialized byte[].
 * Reading it back therefore needs readSerial2Local followed by unSerializableObject.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化存取等工具
 *
 */
public class FileUtils {

	/**
	 * 把对象序列化保存到程序自己的files目录下的文件
	 * 
	 * @param context
	 * @param obj
	 * @param sName
	 * @return
	 */
	public static boolean saveSerial2Local(Context context, Object obj, String sName) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites any earlier file with the same name.
			oos = new ObjectOutputStream(context.openFileOutput(sName, Context.MODE_PRIVATE));
			oos.writeObject(obj);
			oos.flush();
			// Returns true only when writing and flushing succeed; errors from close are swallowed
			// in finally.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * 读取saveSerial2Local保存的对象
	 * 
	 * @param context
	 * @param sName
	 * @return 文件不存在或读取失败时返回null
	 */
	public static Object readSerial2Local(Context context, String sName) {
		File file = context.getFileStreamPath(sName);
		// A missing file returns null without opening a stream, the same result as a failed read.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(sName));
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * 对象序列化为字节数组
	 * 
	 * @param obj
	 * @return
	 */
	public static byte[] serializableObject(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// The stream must be closed before toByteArray, or buffered block data would be
			// missing from the bytes.
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 字节数组反序列化为对象
	 * 
	 * @param bytes
	 * @return 失败时返回null
	 */
	public static Object unSerializableObject(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否全为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Requires at least one digit; null and signed or decimal strings such as -5 or 1.5 return
		// false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 删除指定路径的(下载)文件
	 * 
	 * @param context
	 * @param sFilePath
	 * @return
	 */
	public static boolean removeByFilePath(Context context, String sFilePath) {
		if (sFilePath == null) {
			return false;
		}
		File file = new File(sFilePath);
		return file.exists() && file.delete();
	}
}
