/*
 * Loads the surrounding-games templates from the server, keeps the last good response in a one-row
 * SQLite table, fills in per-game screenshots and sends download reports. RequestTemplateData sets
 * m_lTemplateItem, and GetTemplateData, FindGameItemById and RequestGameDetail read it, so they
 * return nothing useful until it has run. Every request goes through PostRequest, which posts the
 * common request parameters with an extra XML fragment and returns the body text or null. Template
 * and detail requests run on the calling thread; only DownLoadReport starts its own thread.
 */
package com.Xt.WawaCartoon.Ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.Xt.WawaCartoon.Ad.Model.TemplateItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.GameItem;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.LogUtil;
import com.Xt.WawaCartoon.util.NetUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 周边游戏数据管理: 游戏模板(GAME_ADS_REQUEST, 缓存在 TABLE_GAME_CACHE), 游戏详情截图
 * (GAME_ADS_DETAIL) 和下载上报(GAME_ADS_REPORT). 请求与应答格式见 stubs/README.md.
 */
public class GameDataManager {

	/**
	 * Created once by getInstance and kept for the process, so all callers share one template
	 * list.
	 */
	private static GameDataManager m_Instance = null;

	private Context m_Context;

	/** 游戏模板列表 */
	private List<TemplateItem> m_lTemplateItem = null;

	private GameDataManager(Context context) {
		// Only the application context is kept, so the singleton holds no Activity.
		m_Context = context.getApplicationContext();
	}

	/**
	 * synchronized so two threads cannot both create an instance; the context of the first call is
	 * the one used, and later ones are ignored.
	 */
	public static synchronized GameDataManager getInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new GameDataManager(context);
		}
		return m_Instance;
	}

	/**
	 * 请求游戏模板数据, 成功时写入缓存; 无网络或失败时读上次的缓存
	 */
	public void RequestTemplateData() {
		List<TemplateItem> list = null;
		// An empty extra posts the common parameters unchanged.
		String sXml = PostRequest(ConstantsUtil.GAME_ADS_REQUEST, "");
		if (sXml != null) {
			list = ParserTemplateXml(sXml);
			// Only a response that yields at least one template replaces the cache, so an empty or
			// unparsable answer keeps the last good copy.
			if (list != null && list.size() > 0) {
				SaveCache(sXml);
			}
		}
		// The cache is used both when the request fails and when the response parsed to nothing;
		// if the cache is missing too, the list ends up null or empty and replaces any earlier
		// one.
		if (list == null || list.size() == 0) {
			String sCache = ReadCache();
			if (sCache != null) {
				list = ParserTemplateXml(sCache);
			}
		}
		m_lTemplateItem = list;
	}

	public List<TemplateItem> GetTemplateData() {
		return m_lTemplateItem;
	}

	/**
	 * 按id在模板中找游戏
	 */
	public GameItem FindGameItemById(String sId) {
		// Returns null before any template load and for a null id.
		if (m_lTemplateItem == null || sId == null) {
			return null;
		}
		for (TemplateItem template : m_lTemplateItem) {
			for (GameItem item : template.m_lGameItem) {
				// GameItem ids are ints, so the decimal string is compared: "42" matches id 42,
				// but "042" does not.
				if (sId.equals("" + item.id)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 请求游戏详情, 把截图地址填入该游戏的 m_lImageUrls
	 */
	public void RequestGameDetail(String sId) {
		// The game must already be in the loaded templates, otherwise no request is made.
		GameItem item = FindGameItemById(sId);
		if (item == null) {
			return;
		}
		String sXml = PostRequest(ConstantsUtil.GAME_ADS_DETAIL, "<Id>" + sId + "</Id>");
		if (sXml == null) {
			return;
		}
		List<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(sXml.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Each Image element anywhere in the response adds its url, or an empty string
				// when it has none, in document order.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Image")) {
					list.add(Attr(parser, "url"));
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse error the game keeps its earlier screenshot list.
			return;
		}
		// The new list replaces the old one rather than adding to it.
		item.m_lImageUrls = list;
	}

	/**
	 * 游戏下载上报
	 */
	public void DownLoadReport(final String sType, final String sId) {
		// 调用方在主线程, 上报在后台线程进行
		new Thread() {
			public void run() {
				// The return value is ignored, so nothing reports whether the call succeeded.
				PostRequest(ConstantsUtil.GAME_ADS_REPORT, "<Type>" + sType + "</Type><Id>" + sId + "</Id>");
			}
		}.start();
	}

	/**
	 * post请求参数(在</Request>前插入sExtra), 返回应答文本, 失败时返回null
	 */
	private String PostRequest(String sUrl, String sExtra) {
		String sPostData = CommonUtil.getRequestParam(m_Context);
		// sExtra goes in before every </Request> in the base parameters; if there is none, sExtra
		// is not sent.
		sPostData = sPostData.replace("</Request>", sExtra + "</Request>");
		LogUtil.Log("sPostData:" + sPostData);
		try {
			Map<String, Object> map = NetUtil.Post(m_Context, sUrl, sPostData.getBytes("UTF-8"));
			Object status = map.get("status");
			ByteArrayOutputStream body = (ByteArrayOutputStream) map.get("body");
			// Only HTTP 200 with a body counts as success; a missing status, another code or a
			// missing body gives null.
			if (status == null || (Integer) status != 200 || body == null) {
				return null;
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Exceptions from the network call, the casts or the UTF-8 decoding end here and give
			// null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析游戏模板应答: <Response><Template type="1"><Game id=".." .../>...</Template>...</Response>
	 */
	private List<TemplateItem> ParserTemplateXml(String sXml) {
		List<TemplateItem> list = new ArrayList<TemplateItem>();
		// The most recent Template start tag; Game elements are added to it, and any seen before
		// the first Template are ignored.
		TemplateItem template = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(sXml.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("Template")) {
						template = new TemplateItem();
						template.m_sType = Attr(parser, "type");
						list.add(template);
					} else if (parser.getName().equals("Game") && template != null) {
						GameItem game = new GameItem();
						// id and star must be decimal integers; a missing attribute becomes "" and
						// parseInt throws, so the whole parse returns null instead of a partial
						// list.
						game.id = Integer.parseInt(Attr(parser, "id"));
						game.star = Integer.parseInt(Attr(parser, "star"));
						game.title = Attr(parser, "title");
						game.content = Attr(parser, "content");
						game.imageUrl = Attr(parser, "imageUrl");
						game.iconUrl = Attr(parser, "iconUrl");
						game.size = Attr(parser, "size");
						game.language = Attr(parser, "language");
						game.m_sCompany = Attr(parser, "company");
						game.name = Attr(parser, "packageName");
						game.fileUrl = Attr(parser, "fileUrl");
						template.m_lGameItem.add(game);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Missing attributes become empty strings, so the parsed string fields are never null.
	 */
	private static String Attr(XmlPullParser parser, String sName) {
		String sValue = parser.getAttributeValue(null, sName);
		return sValue == null ? "" : sValue;
	}

	private void SaveCache(String sXml) {
		try {
			SQLiteDatabase db = DataManager.DbHelper.getHelper(m_Context).getWritableDatabase();
			// Deleting before inserting keeps at most one row, _id 1, holding the latest response.
			db.delete(ConstantsUtil.TABLE_GAME_CACHE, null, null);
			ContentValues values = new ContentValues();
			values.put("_id", 1);
			values.put("content", sXml);
			db.insert(ConstantsUtil.TABLE_GAME_CACHE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String ReadCache() {
		String sXml = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DataManager.DbHelper.getHelper(m_Context).getReadableDatabase();
			cursor = db.query(ConstantsUtil.TABLE_GAME_CACHE, new String[] { "content" }, null, null, null, null, null);
			// Only the first row is read; an empty table or a database error gives null.
			if (cursor.moveToFirst()) {
				sXml = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sXml;
	}
}
