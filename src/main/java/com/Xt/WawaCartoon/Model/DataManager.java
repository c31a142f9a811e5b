/*
 * Central data access: requests to the comic server with XML parsing into the model items, and
 * reading and writing the local collection, history and weight records in SQLite. Every request
 * goes through Request, which sends a GET when sExtra is null and otherwise posts the common
 * request parameters with sExtra inserted; each Get method returns null when the request or the
 * parse fails. Local records are split into brief tables, one row per comic keyed by brief_id, and
 * detail tables, one row per chapter linked by brief_id, which GetRecords reads back together.
 * GetWeightIds ranks comic ids from history and collection into the kind of list GetRecommendData
 * and GetPushRecommendData take.
 */
package com.Xt.WawaCartoon.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Xml;

import com.Xt.WawaCartoon.Db.TableWeightRecommend;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.LogUtil;
import com.Xt.WawaCartoon.util.NetUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据管理: 服务器数据(推荐, 九宫格, 更多, 分类, 搜索, 章节, 图片, 推送, 上报)
 * 与本地 SQLite 记录(收藏, 历史, 权重). 请求与应答格式见 stubs/README.md.
 */
public class DataManager {

	/**
	 * Rebuilt by getInstance whenever the application context changes, so it never keeps a context
	 * from an earlier application object.
	 */
	private static DataManager m_Instance = null;

	private Context m_Context;

	/** 首页推荐列表 */
	private List<RecommendItem> m_lRecommend = null;

	private DbHelper m_DbHelper;

	/** 推荐列表缓存文件 */
	private static final String RECOMMEND_CACHE_FILE = "imgcache.data";

	private DataManager(Context context) {
		// getInstance always passes the application context (or the given context when that is
		// null); it is used for requests, files and the tables.
		m_Context = context;
		m_DbHelper = DbHelper.getHelper(context);
	}

	/** 一个应用一个实例(应用换了, 如测试中每个用例新建应用时, 重建) */
	public static synchronized DataManager getInstance(Context context) {
		// getApplicationContext can return null for some contexts; the passed context itself is
		// used then.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Contexts are compared by identity, not by equals.
		if (m_Instance == null || m_Instance.m_Context != app) {
			m_Instance = new DataManager(app);
		}
		return m_Instance;
	}

	/**
	 * 本地数据库 WawaCartoon.db: 收藏, 历史, 推荐权重, 推送, 游戏包与游戏缓存表 (Db/ 下的表类与 GameDataManager 共用)
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		/**
		 * DataManager, the Db table classes and GameDataManager all get their helper from
		 * getHelper, so they all work on one database.
		 */
		private static DbHelper m_Helper = null;

		private Context m_HelperContext;

		/** 一个应用一个实例(应用换了时重建) */
		public static synchronized DbHelper getHelper(Context context) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			if (m_Helper == null || m_Helper.m_HelperContext != app) {
				m_Helper = new DbHelper(app);
			}
			return m_Helper;
		}

		private DbHelper(Context context) {
			// Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open.
			super(context, ConstantsUtil.DATABASE_NAME, null, ConstantsUtil.DATABASE_VERSION);
			m_HelperContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Collection and history briefs use the same columns; brief_id is the key, so each
			// comic has one row, and touch_time in milliseconds orders GetRecords.
			String sBrief = " (brief_id integer PRIMARY KEY, index_id integer, title text, search text, popular text,"
					+ " content text, update_time text, logo_url text, touch_time integer)";
			// _id grows with every insert, which gives the chapter order and the history trimming
			// order; pictures holds a serialized ArrayList of PictureItem.
			String sDetail = " (_id integer PRIMARY KEY AUTOINCREMENT, detail_id integer, brief_id integer, index_id integer,"
					+ " title text, update_time text, zip_url text, next_id text, before_id text, size real,"
					+ " collection integer, download integer, pictures blob)";
			db.execSQL("create table " + ConstantsUtil.TABLE_COLLECTTION_BRIEF + sBrief);
			db.execSQL("create table " + ConstantsUtil.TABLE_COLLECTTION_DETAIL + sDetail);
			db.execSQL("create table " + ConstantsUtil.TABLE_HISTORY_BRIEF + sBrief);
			db.execSQL("create table " + ConstantsUtil.TABLE_HISTORY_DETAIL + sDetail);
			db.execSQL("create table " + ConstantsUtil.TABLE_WEIGHT_RECOMMEND
					+ " (comic_id text PRIMARY KEY, last_no text)");
			db.execSQL("create table " + ConstantsUtil.TABLE_WEIGHT_PUSH
					+ " (_id integer PRIMARY KEY AUTOINCREMENT, push_id text, content text)");
			db.execSQL("create table " + ConstantsUtil.TABLE_GAME_PACKAGES
					+ " (id integer PRIMARY KEY, package_name text)");
			db.execSQL("create table " + ConstantsUtil.TABLE_GAME_CACHE
					+ " (_id integer PRIMARY KEY, content text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped and recreated, so any version change discards the collection,
			// history, weights, pushes, game packages and game cache.
			String[] tables = { ConstantsUtil.TABLE_COLLECTTION_BRIEF, ConstantsUtil.TABLE_COLLECTTION_DETAIL,
					ConstantsUtil.TABLE_HISTORY_BRIEF, ConstantsUtil.TABLE_HISTORY_DETAIL,
					ConstantsUtil.TABLE_WEIGHT_RECOMMEND, ConstantsUtil.TABLE_WEIGHT_PUSH,
					ConstantsUtil.TABLE_GAME_PACKAGES, ConstantsUtil.TABLE_GAME_CACHE };
			for (String sTable : tables) {
				db.execSQL("DROP TABLE IF EXISTS " + sTable);
			}
			onCreate(db);
		}
	}

	// ---------------------------------------------------------------- 网络请求

	/**
	 * 请求服务器, sExtra 为 null 时用 GET, 否则 POST 请求参数(sExtra 插在 </Request> 前).
	 * 返回应答体, 失败(非200/无应答体)返回 null
	 */
	private byte[] Request(String sUrl, String sExtra) {
		Map<String, Object> map;
		try {
			// null means a GET to the bare URL; an empty string still posts the common parameters.
			if (sExtra == null) {
				map = NetUtil.Get(m_Context, sUrl);
			} else {
				String sPostData = CommonUtil.getRequestParam(m_Context);
				// sExtra goes in before every </Request> in the base parameters; if there is none,
				// sExtra is not sent.
				sPostData = sPostData.replace("</Request>", sExtra + "</Request>");
				map = NetUtil.Post(m_Context, sUrl, sPostData.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// Network and encoding exceptions give null here, as do a missing status, any status
			// other than 200 and a missing body below.
			e.printStackTrace();
			return null;
		}
		if (map == null || map.get("status") == null || ((Integer) map.get("status")).intValue() != 200) {
			return null;
		}
		ByteArrayOutputStream body = (ByteArrayOutputStream) map.get("body");
		if (body == null) {
			return null;
		}
		return body.toByteArray();
	}

	private static XmlPullParser NewParser(byte[] data) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The bytes are decoded as UTF-8.
		parser.setInput(new ByteArrayInputStream(data), "UTF-8");
		return parser;
	}

	/** 请求元素里的文字转义 */
	private static String Escape(String s) {
		if (s == null) {
			return "";
		}
		// & must be replaced first: "a<b&c" becomes "a&lt;b&amp;c", whereas replacing it last
		// would turn the new "&lt;" into "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String Attr(XmlPullParser parser, String sName) {
		String s = parser.getAttributeValue(null, sName);
		return s == null ? "" : s;
	}

	private static int IntAttr(XmlPullParser parser, String sName) {
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12; a missing or non-numeric value
			// gives 0.
			return Integer.parseInt(Attr(parser, sName).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int IntText(XmlPullParser parser) throws Exception {
		try {
			// nextText reads the element's text and leaves the parser on its end tag; a bad number
			// gives 0, while XML errors still propagate to the caller's catch.
			return Integer.parseInt(parser.nextText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static BriefItem ParseBrief(XmlPullParser parser) {
		BriefItem item = new BriefItem();
		item.m_iBriefId = IntAttr(parser, "id");
		item.m_iIndexId = IntAttr(parser, "indexId");
		item.m_sTitle = Attr(parser, "title");
		item.m_sSearch = Attr(parser, "search");
		item.m_sPopular = Attr(parser, "popular");
		// An empty popular value becomes "0" so it stays numeric, like the field default.
		if (item.m_sPopular.equals("")) {
			item.m_sPopular = "0";
		}
		item.m_sContent = Attr(parser, "content");
		item.m_sUpdateTime = Attr(parser, "updateTime");
		item.m_sLogoUrl = Attr(parser, "logoUrl");
		return item;
	}

	private static DetailItem ParseDetail(XmlPullParser parser) {
		DetailItem item = new DetailItem();
		item.m_iDetailId = IntAttr(parser, "id");
		item.m_iIndexId = IntAttr(parser, "indexId");
		item.m_iBriefId = IntAttr(parser, "briefId");
		item.m_sTitle = Attr(parser, "title");
		item.m_sUpdateTime = Attr(parser, "updateTime");
		item.m_sZipUrl = Attr(parser, "zipUrl");
		item.m_sNextId = Attr(parser, "nextId");
		item.m_sBeforeId = Attr(parser, "beforeId");
		try {
			// A missing or malformed size becomes 0.
			item.m_size = Double.parseDouble(Attr(parser, "size").trim());
		} catch (NumberFormatException e) {
			item.m_size = 0;
		}
		return item;
	}

	private static PictureItem ParsePicture(XmlPullParser parser) {
		PictureItem item = new PictureItem();
		item.m_iId = IntAttr(parser, "id");
		item.m_sUrl = Attr(parser, "url");
		item.m_sWebName = Attr(parser, "webName");
		item.m_sLocalName = Attr(parser, "localName");
		return item;
	}

	/**
	 * 解析含 Brief, Detail, Picture 的应答(图片应答与 picture.xml 同一格式).
	 * 返回 Map: "brief_item", "detail_item"(图片已填), 未找到的项为 null
	 */
	private static Map<String, Object> ParseChapter(byte[] data) throws Exception {
		// Shared by server picture responses and picture.xml text, so both give the same map
		// shape.
		XmlPullParser parser = NewParser(data);
		BriefItem brief = null;
		DetailItem detail = null;
		List<PictureItem> pictures = new ArrayList<PictureItem>();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String sTag = parser.getName();
				// Only the first Brief and the first Detail are taken; later ones are skipped.
				if (sTag.equals("Brief") && brief == null) {
					brief = ParseBrief(parser);
				} else if (sTag.equals("Detail") && detail == null) {
					detail = ParseDetail(parser);
				} else if (sTag.equals("Picture")) {
					// Picture elements are collected in document order wherever they appear, and
					// are dropped if the response has no Detail.
					pictures.add(ParsePicture(parser));
				}
			}
			event = parser.next();
		}
		if (detail != null) {
			detail.m_lPictures = pictures;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("brief_item", brief);
		map.put("detail_item", detail);
		return map;
	}

	// ---------------------------------------------------------------- 服务器数据

	/**
	 * 首页推荐(SERVER_RECOMMAND), 按权重漫画id请求; 成功时保存列表并写入缓存文件 imgcache.data
	 */
	public List<RecommendItem> GetRecommendData(ArrayList<String> weightIds) {
		// Ids are joined with commas, so ["12","7"] gives "12,7"; a null list sends an empty Ids
		// element.
		String sIds = weightIds == null ? "" : TextUtils.join(",", weightIds);
		byte[] data = Request(ConstantsUtil.SERVER_RECOMMAND, "<Ids>" + Escape(sIds) + "</Ids>");
		if (data == null) {
			return null;
		}
		List<RecommendItem> list = new ArrayList<RecommendItem>();
		try {
			XmlPullParser parser = NewParser(data);
			RecommendItem item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals("Recommend")) {
						item = new RecommendItem();
						item.m_iType = IntAttr(parser, "type");
						list.add(item);
					} else if (parser.getName().equals("Image") && item != null) {
						RecommendImage image = new RecommendImage();
						image.m_iId = IntAttr(parser, "id");
						image.m_sDesc = Attr(parser, "desc");
						image.m_sUrl = Attr(parser, "url");
						// The local file name is derived from the image URL.
						image.m_sLocalName = NetUtil.getHTTPFileName(image.m_sUrl);
						item.m_lImages.add(image);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The stored list and the cache file change only after a full successful parse; a failed
		// call keeps the previous list.
		setRecommend(list);
		FileUtils.saveSerial2Local(m_Context, FileUtils.serializableObject(list), RECOMMEND_CACHE_FILE);
		return list;
	}

	public void setRecommend(List<RecommendItem> list) {
		m_lRecommend = list;
	}

	public List<RecommendItem> GetRecommend() {
		return m_lRecommend;
	}

	/** 九宫格导航(NINE_CLASSIFY) */
	public ArrayList<NineItem> GetNineData() {
		// An empty extra makes this a POST of the common parameters only.
		byte[] data = Request(ConstantsUtil.NINE_CLASSIFY, "");
		if (data == null) {
			return null;
		}
		ArrayList<NineItem> list = new ArrayList<NineItem>();
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Item")) {
					NineItem item = new NineItem();
					item.id = Attr(parser, "id");
					item.title = Attr(parser, "title");
					item.iconUrl = Attr(parser, "iconUrl");
					item.url = Attr(parser, "url");
					list.add(item);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/** 更多应用(MORE_REPORT) */
	public ArrayList<MoreItem> GetMoreData() {
		// null makes this a plain GET.
		byte[] data = Request(ConstantsUtil.MORE_REPORT, null);
		if (data == null) {
			return null;
		}
		ArrayList<MoreItem> list = new ArrayList<MoreItem>();
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Item")) {
					MoreItem item = new MoreItem();
					item.title = Attr(parser, "title");
					item.url = Attr(parser, "url");
					list.add(item);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/** 导航类别列表(CATEGORY_LIST) */
	public ArrayList<String> GetCategoryList(String deviceId, String channel) {
		String sUrl = ConstantsUtil.CATEGORY_LIST;
		try {
			// If encoding throws, the += never completes and the request goes to CATEGORY_LIST
			// without parameters; encoding keeps spaces or '&' in the values from breaking the
			// query.
			sUrl += "?DeviceId=" + java.net.URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8")
					+ "&Channel=" + java.net.URLEncoder.encode(channel == null ? "" : channel, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] data = Request(sUrl, null);
		if (data == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Category")) {
					list.add(Attr(parser, "name"));
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/** 关键字搜索(SERVER_SEARCH) */
	public SearchResult GetSearchData(String keyword, String page) {
		byte[] data = Request(ConstantsUtil.SERVER_SEARCH,
				"<Keyword>" + Escape(keyword) + "</Keyword><Page>" + Escape(page) + "</Page>");
		if (data == null) {
			return null;
		}
		SearchResult result = new SearchResult();
		try {
			XmlPullParser parser = NewParser(data);
			ResultItem item = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String sTag = parser.getName();
					// PageNo and PageCount are read wherever they appear; a non-numeric value
					// gives 0.
					if (sTag.equals("PageNo")) {
						result.m_iPageNo = IntText(parser);
					} else if (sTag.equals("PageCount")) {
						result.m_iPageCount = IntText(parser);
					} else if (sTag.equals("Result")) {
						// A Result element opens a new item, and Brief and Detail fill it only
						// while it is open.
						item = new ResultItem();
					} else if (sTag.equals("Brief") && item != null) {
						item.m_BriefItem = ParseBrief(parser);
					} else if (sTag.equals("Detail") && item != null) {
						item.m_DetailItem = ParseDetail(parser);
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("Result")) {
					// A Result is kept only if it had both a Brief and a Detail; clearing item
					// makes Brief or Detail elements after </Result> be ignored.
					if (item != null && item.m_BriefItem != null && item.m_DetailItem != null) {
						result.m_lResultItem.add(item);
					}
					item = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/** 按二级分类搜索(SERVER_SEARCH_CLASSIFY2) */
	public SecondClassify GetClassify2SearchData(String category, String page) {
		byte[] data = Request(ConstantsUtil.SERVER_SEARCH_CLASSIFY2,
				"<Category>" + Escape(category) + "</Category><Page>" + Escape(page) + "</Page>");
		if (data == null) {
			return null;
		}
		SecondClassify second = new SecondClassify();
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String sTag = parser.getName();
					if (sTag.equals("PageNo")) {
						second.m_iPageNo = IntText(parser);
					} else if (sTag.equals("PageCount")) {
						second.m_iPageCount = IntText(parser);
					} else if (sTag.equals("Brief")) {
						// Every Brief in the response is added, whatever its parent element.
						second.m_lClassifyArray.add(ParseBrief(parser));
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return second;
	}

	/**
	 * 一部漫画的一页章节(SERVER_THIRD_CLASSIFY), sSort 为 "asc" 或 "desc";
	 * 收藏中已有的章节带上收藏/下载标志
	 */
	public ThirdClassify GetDetailData(BriefItem brief, int page, String sSort) {
		// brief must not be null; only its id is sent, with page as a decimal number and sSort
		// escaped.
		byte[] data = Request(ConstantsUtil.SERVER_THIRD_CLASSIFY, "<BriefId>" + brief.m_iBriefId + "</BriefId><Page>"
				+ page + "</Page><Sort>" + Escape(sSort) + "</Sort>");
		if (data == null) {
			return null;
		}
		ThirdClassify third = new ThirdClassify();
		third.m_DetailRecord = new DetailRecord();
		// The record keeps the caller's brief object, not one from the response.
		third.m_DetailRecord.m_BriefItem = brief;
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String sTag = parser.getName();
					if (sTag.equals("PageNo")) {
						third.m_iPageNo = IntText(parser);
					} else if (sTag.equals("PageCount")) {
						third.m_iPageCount = IntText(parser);
					} else if (sTag.equals("Detail")) {
						third.m_DetailRecord.m_lDetailItem.add(ParseDetail(parser));
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 收藏中的章节带上其标志
		List<DetailRecord> lCollection = GetCollection();
		for (DetailItem item : third.m_DetailRecord.m_lDetailItem) {
			DetailItem saved = FindDetailItem(lCollection, "" + item.m_iDetailId);
			if (saved != null) {
				item.m_bCollectionStatus = saved.m_bCollectionStatus;
				item.m_bDownloadStatus = saved.m_bDownloadStatus;
			}
		}
		return third;
	}

	/** 取章节图片(SERVER_PICTURE), 填入 m_lPictures; 失败返回 null */
	public DetailItem GetPictureData(DetailItem detail) {
		// Reuses the SERVER_PICTURE request and copies its pictures into the caller's detail,
		// which is also the return value.
		Map<String, Object> map = GetRecommendPictureData("" + detail.m_iDetailId);
		if (map == null) {
			return null;
		}
		DetailItem item = (DetailItem) map.get("detail_item");
		if (item == null) {
			return null;
		}
		detail.m_lPictures = item.m_lPictures;
		// Neighbour ids from the response fill only empty fields; values the caller already has
		// are kept.
		if (detail.m_sNextId == null || detail.m_sNextId.equals("")) {
			detail.m_sNextId = item.m_sNextId;
		}
		if (detail.m_sBeforeId == null || detail.m_sBeforeId.equals("")) {
			detail.m_sBeforeId = item.m_sBeforeId;
		}
		return detail;
	}

	/**
	 * 按章节id取漫画, 章节与图片(SERVER_PICTURE).
	 * 返回 Map: "brief_item", "detail_item"(图片已填); 请求失败返回 null
	 */
	public Map<String, Object> GetRecommendPictureData(String sDetailId) {
		byte[] data = Request(ConstantsUtil.SERVER_PICTURE, "<DetailId>" + Escape(sDetailId) + "</DetailId>");
		if (data == null) {
			return null;
		}
		try {
			return ParseChapter(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 推送: 各漫画的最新章节(PUSH_DATA). 尚无记录的漫画把最新章节号记入推荐权重表,
	 * 之后 PushService 与之比较
	 */
	public ArrayList<MessageItem> GetPushRecommendData(ArrayList<String> ids) {
		String sIds = ids == null ? "" : TextUtils.join(",", ids);
		byte[] data = Request(ConstantsUtil.PUSH_DATA, "<Ids>" + Escape(sIds) + "</Ids>");
		if (data == null) {
			return null;
		}
		ArrayList<MessageItem> list = new ArrayList<MessageItem>();
		try {
			XmlPullParser parser = NewParser(data);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Item")) {
					MessageItem item = new MessageItem();
					item.id = Attr(parser, "id");
					item.name = Attr(parser, "name");
					item.lastNo = Attr(parser, "lastNo");
					list.add(item);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Only comics with no row or an empty value get the server's lastNo; existing values are
		// never updated here. Example: with no row for "12", lastNo "30" stores "30", and a later
		// response with "31" leaves "30".
		TableWeightRecommend table = TableWeightRecommend.getNetInstance(m_Context);
		for (MessageItem item : list) {
			String sValue = table.select(item.id);
			if (sValue == null || sValue.equals("")) {
				table.save(item.id, item.lastNo);
			}
		}
		return list;
	}

	/** 上报, type 0: 九宫格(NINE_REPORT), 1: 游戏(GAME_REPORT) */
	public void ReportSurround(final String content, int type) {
		// GAME_REPORT_TYPE selects GAME_REPORT; every other type goes to NINE_REPORT.
		final String sUrl = type == ConstantsUtil.GAME_REPORT_TYPE ? ConstantsUtil.GAME_REPORT : ConstantsUtil.NINE_REPORT;
		// 调用方在主线程, 上报在后台线程进行
		new Thread() {
			public void run() {
				// content is inserted unescaped, so it is expected to be XML elements; null posts
				// the common parameters only; the result is ignored.
				Request(sUrl, content == null ? "" : content);
			}
		}.start();
	}

	/**
	 * 解析章节 zip / .xtdm 中的 picture.xml.
	 * 返回 Map: "brief_item", "detail_item"(图片含 zip 内文件名与移动后的文件名); 解析失败返回 null
	 */
	public Map<String, Object> ParserZipXml(String sXml) {
		try {
			// The text is turned into UTF-8 bytes so it goes through the same parser as server
			// responses.
			return ParseChapter(sXml.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---------------------------------------------------------------- 本地记录

	private static ContentValues BriefValues(BriefItem brief) {
		ContentValues values = new ContentValues();
		values.put("brief_id", brief.m_iBriefId);
		values.put("index_id", brief.m_iIndexId);
		values.put("title", brief.m_sTitle);
		values.put("search", brief.m_sSearch);
		values.put("popular", brief.m_sPopular);
		values.put("content", brief.m_sContent);
		values.put("update_time", brief.m_sUpdateTime);
		values.put("logo_url", brief.m_sLogoUrl);
		// Each save stamps the current time, which moves the comic to the front in GetRecords.
		values.put("touch_time", System.currentTimeMillis());
		return values;
	}

	private static ContentValues DetailValues(DetailItem detail) {
		ContentValues values = new ContentValues();
		values.put("detail_id", detail.m_iDetailId);
		values.put("brief_id", detail.m_iBriefId);
		values.put("index_id", detail.m_iIndexId);
		values.put("title", detail.m_sTitle);
		values.put("update_time", detail.m_sUpdateTime);
		values.put("zip_url", detail.m_sZipUrl);
		values.put("next_id", detail.m_sNextId);
		values.put("before_id", detail.m_sBeforeId);
		values.put("size", detail.m_size);
		values.put("collection", detail.m_bCollectionStatus ? 1 : 0);
		values.put("download", detail.m_bDownloadStatus ? 1 : 0);
		// Copying into an ArrayList makes the stored blob always an ArrayList, which ReadDetail
		// casts back to a List; m_lPictures must not be null.
		values.put("pictures", FileUtils.serializableObject(new ArrayList<PictureItem>(detail.m_lPictures)));
		return values;
	}

	private static String Str(Cursor c, String sColumn) {
		// Null columns become empty strings.
		String s = c.getString(c.getColumnIndex(sColumn));
		return s == null ? "" : s;
	}

	private static BriefItem ReadBrief(Cursor c) {
		BriefItem brief = new BriefItem();
		brief.m_iBriefId = c.getInt(c.getColumnIndex("brief_id"));
		brief.m_iIndexId = c.getInt(c.getColumnIndex("index_id"));
		brief.m_sTitle = Str(c, "title");
		brief.m_sSearch = Str(c, "search");
		brief.m_sPopular = Str(c, "popular");
		brief.m_sContent = Str(c, "content");
		brief.m_sUpdateTime = Str(c, "update_time");
		brief.m_sLogoUrl = Str(c, "logo_url");
		return brief;
	}

	@SuppressWarnings("unchecked")
	private static DetailItem ReadDetail(Cursor c) {
		DetailItem detail = new DetailItem();
		detail.m_iDetailId = c.getInt(c.getColumnIndex("detail_id"));
		detail.m_iBriefId = c.getInt(c.getColumnIndex("brief_id"));
		detail.m_iIndexId = c.getInt(c.getColumnIndex("index_id"));
		detail.m_sTitle = Str(c, "title");
		detail.m_sUpdateTime = Str(c, "update_time");
		detail.m_sZipUrl = Str(c, "zip_url");
		detail.m_sNextId = Str(c, "next_id");
		detail.m_sBeforeId = Str(c, "before_id");
		detail.m_size = c.getDouble(c.getColumnIndex("size"));
		detail.m_bCollectionStatus = c.getInt(c.getColumnIndex("collection")) != 0;
		detail.m_bDownloadStatus = c.getInt(c.getColumnIndex("download")) != 0;
		byte[] bytes = c.getBlob(c.getColumnIndex("pictures"));
		// A null or unreadable blob leaves m_lPictures as a new DetailItem has it.
		if (bytes != null) {
			Object obj = FileUtils.unSerializableObject(bytes);
			if (obj != null) {
				detail.m_lPictures = (List<PictureItem>) obj;
			}
		}
		return detail;
	}

	/** 每部漫画一条记录(最近更新的在前), 章节按加入顺序 */
	private synchronized List<DetailRecord> GetRecords(String sBriefTable, String sDetailTable) {
		List<DetailRecord> list = new ArrayList<DetailRecord>();
		SQLiteDatabase db = m_DbHelper.getReadableDatabase();
		Cursor c = db.query(sBriefTable, null, null, null, null, null, "touch_time DESC");
		try {
			while (c.moveToNext()) {
				DetailRecord record = new DetailRecord();
				record.m_BriefItem = ReadBrief(c);
				Cursor cd = db.query(sDetailTable, null, "brief_id=?",
						new String[] { "" + record.m_BriefItem.m_iBriefId }, null, null, "_id ASC");
				try {
					while (cd.moveToNext()) {
						record.m_lDetailItem.add(ReadDetail(cd));
					}
				} finally {
					cd.close();
				}
				if (record.m_lDetailItem.size() > 0) {
					list.add(record);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 收藏(含已下载)的漫画 */
	public List<DetailRecord> GetCollection() {
		return GetRecords(ConstantsUtil.TABLE_COLLECTTION_BRIEF, ConstantsUtil.TABLE_COLLECTTION_DETAIL);
	}

	/** 阅读历史 */
	public List<DetailRecord> GetHistory() {
		return GetRecords(ConstantsUtil.TABLE_HISTORY_BRIEF, ConstantsUtil.TABLE_HISTORY_DETAIL);
	}

	private static void SaveBrief(SQLiteDatabase db, String sTable, BriefItem brief) {
		ContentValues values = BriefValues(brief);
		// Updates the existing row, or inserts one when no row matched, so a comic keeps a single
		// row and its touch_time is refreshed.
		int n = db.update(sTable, values, "brief_id=?", new String[] { "" + brief.m_iBriefId });
		if (n == 0) {
			db.insert(sTable, null, values);
		}
	}

	/**
	 * 加入或更新收藏中的章节; 已有的章节保留原有的收藏/下载标志(收藏后再下载, 两者都为真)
	 */
	public synchronized void UpdateCollectionRecord(BriefItem brief, DetailItem detail) {
		if (brief == null || detail == null) {
			return;
		}
		// A chapter without a brief id takes the comic's, so GetRecords finds it by brief_id; this
		// also changes the caller's object.
		if (detail.m_iBriefId == 0) {
			detail.m_iBriefId = brief.m_iBriefId;
		}
		SQLiteDatabase db = m_DbHelper.getWritableDatabase();
		// The brief save, the lookup and the chapter write commit together or not at all.
		db.beginTransaction();
		try {
			SaveBrief(db, ConstantsUtil.TABLE_COLLECTTION_BRIEF, brief);
			String[] args = new String[] { "" + detail.m_iDetailId };
			Cursor c = db.query(ConstantsUtil.TABLE_COLLECTTION_DETAIL, null, "detail_id=?", args, null, null, null);
			DetailItem old = null;
			try {
				if (c.moveToFirst()) {
					old = ReadDetail(c);
				}
			} finally {
				c.close();
			}
			if (old == null) {
				db.insert(ConstantsUtil.TABLE_COLLECTTION_DETAIL, null, DetailValues(detail));
			} else {
				ContentValues values = DetailValues(detail);
				// Flags are ORed: a stored row collected but not downloaded, saved again as
				// downloaded but not collected, ends with both set to 1.
				values.put("collection", (old.m_bCollectionStatus || detail.m_bCollectionStatus) ? 1 : 0);
				values.put("download", (old.m_bDownloadStatus || detail.m_bDownloadStatus) ? 1 : 0);
				// An update with no pictures keeps the stored list instead of wiping it.
				if (detail.m_lPictures.size() == 0 && old.m_lPictures.size() > 0) {
					values.put("pictures", FileUtils.serializableObject(new ArrayList<PictureItem>(old.m_lPictures)));
				}
				db.update(ConstantsUtil.TABLE_COLLECTTION_DETAIL, values, "detail_id=?", args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 从收藏中删除该章节, 漫画没有章节时一并删除 */
	public synchronized void RemoveCollection(BriefItem brief, DetailItem detail) {
		if (brief == null || detail == null) {
			return;
		}
		SQLiteDatabase db = m_DbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The chapter is deleted first, then the comic's remaining chapters are counted; a
			// count of zero also removes its brief row.
			db.delete(ConstantsUtil.TABLE_COLLECTTION_DETAIL, "detail_id=?", new String[] { "" + detail.m_iDetailId });
			String[] args = new String[] { "" + brief.m_iBriefId };
			Cursor c = db.query(ConstantsUtil.TABLE_COLLECTTION_DETAIL, new String[] { "_id" }, "brief_id=?", args,
					null, null, null);
			int iCount;
			try {
				iCount = c.getCount();
			} finally {
				c.close();
			}
			if (iCount == 0) {
				db.delete(ConstantsUtil.TABLE_COLLECTTION_BRIEF, "brief_id=?", args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 记入阅读历史(重读的章节移到最后), 最多 MAX_HISTORY_RECORD_COUNT 个章节, 超出时删除最早的 */
	public synchronized void UpdateHistoryRecord(BriefItem brief, DetailItem detail) {
		if (brief == null || detail == null) {
			return;
		}
		if (detail.m_iBriefId == 0) {
			detail.m_iBriefId = brief.m_iBriefId;
		}
		SQLiteDatabase db = m_DbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			SaveBrief(db, ConstantsUtil.TABLE_HISTORY_BRIEF, brief);
			// Deleting and reinserting gives the chapter a new, largest _id, so a reread chapter
			// becomes the newest.
			db.delete(ConstantsUtil.TABLE_HISTORY_DETAIL, "detail_id=?", new String[] { "" + detail.m_iDetailId });
			db.insert(ConstantsUtil.TABLE_HISTORY_DETAIL, null, DetailValues(detail));

			Cursor c = db.query(ConstantsUtil.TABLE_HISTORY_DETAIL, new String[] { "_id" }, null, null, null, null,
					"_id ASC");
			List<String> lOld = new ArrayList<String>();
			try {
				// The rows over the limit are those with the lowest _id: with three more rows than
				// MAX_HISTORY_RECORD_COUNT, the first three from the ascending cursor are deleted.
				long lOver = c.getCount() - ConstantsUtil.MAX_HISTORY_RECORD_COUNT;
				while (lOver > 0 && c.moveToNext()) {
					lOld.add("" + c.getLong(0));
					lOver--;
				}
			} finally {
				c.close();
			}
			for (String sId : lOld) {
				db.delete(ConstantsUtil.TABLE_HISTORY_DETAIL, "_id=?", new String[] { sId });
			}
			if (lOld.size() > 0) {
				// After trimming, comics left with no history chapters lose their brief row too.
				db.delete(ConstantsUtil.TABLE_HISTORY_BRIEF, "brief_id NOT IN (SELECT brief_id FROM "
						+ ConstantsUtil.TABLE_HISTORY_DETAIL + ")", null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 在记录中按章节id找章节, 没有返回 null */
	public DetailItem FindDetailItem(List<DetailRecord> list, String sDetailId) {
		if (list == null || sDetailId == null) {
			return null;
		}
		for (DetailRecord record : list) {
			for (DetailItem item : record.m_lDetailItem) {
				// Ids are compared as decimal strings; the first match across all records is
				// returned.
				if (sDetailId.equals("" + item.m_iDetailId)) {
					return item;
				}
			}
		}
		return null;
	}

	/** 含该章节的记录序号, 没有返回 -1 */
	public int FindDetailItem(List<DetailRecord> list, DetailItem detail) {
		if (list == null || detail == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			for (DetailItem item : list.get(i).m_lDetailItem) {
				// Returns the index of the first record that holds a chapter with the same id.
				if (item.m_iDetailId == detail.m_iDetailId) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 按权重取漫画id: 历史中每个章节 WEIGHT_HISTORY, 收藏的章节 WEIGHT_COLLECTION, 下载的章节 WEIGHT_DOWNLOAD;
	 * 权重高的在前, 最多 MAX_WEIGHT 个
	 */
	public ArrayList<String> GetWeightIds() {
		// LinkedHashMap keeps ids in first-seen order, history before collection, and
		// Collections.sort is stable, so equal weights keep that order.
		final Map<String, Integer> mWeight = new LinkedHashMap<String, Integer>();
		for (DetailRecord record : GetHistory()) {
			// Example: a comic with two history chapters gets 2 × WEIGHT_HISTORY; if it also has
			// one chapter both collected and downloaded, WEIGHT_COLLECTION + WEIGHT_DOWNLOAD is
			// added.
			AddWeight(mWeight, "" + record.m_BriefItem.m_iBriefId,
					ConstantsUtil.WEIGHT_HISTORY * record.m_lDetailItem.size());
		}
		// A comic in both history and collection has its weights added together under one id.
		for (DetailRecord record : GetCollection()) {
			String sId = "" + record.m_BriefItem.m_iBriefId;
			for (DetailItem item : record.m_lDetailItem) {
				if (item.m_bCollectionStatus) {
					AddWeight(mWeight, sId, ConstantsUtil.WEIGHT_COLLECTION);
				}
				if (item.m_bDownloadStatus) {
					AddWeight(mWeight, sId, ConstantsUtil.WEIGHT_DOWNLOAD);
				}
			}
		}
		ArrayList<String> ids = new ArrayList<String>(mWeight.keySet());
		java.util.Collections.sort(ids, new java.util.Comparator<String>() {
			public int compare(String a, String b) {
				// b minus a puts the highest weight first.
				return mWeight.get(b) - mWeight.get(a);
			}
		});
		// Ids beyond MAX_WEIGHT, the lowest weights, are dropped from the end.
		while (ids.size() > ConstantsUtil.MAX_WEIGHT) {
			ids.remove(ids.size() - 1);
		}
		LogUtil.Log("GetWeightIds:" + ids);
		return ids;
	}

	private static void AddWeight(Map<String, Integer> mWeight, String sId, int iWeight) {
		Integer old = mWeight.get(sId);
		// An id not yet in the map starts from 0.
		mWeight.put(sId, (old == null ? 0 : old) + iWeight);
	}
}
