package com.Xt.WawaCartoon.install;

/**
 * 通知等常量
 *
 */
public class MyConstants {

	/** 推送通知id的起始值(加上漫画id) */
	public static final int NOTIFICATION_ID_START_1 = 10000;
}
