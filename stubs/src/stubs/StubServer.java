// Stand-in: the stub server, a small local substitute for the content, update, game-ad and sign-in servers the
// app talks to (none of them exists on these machines). Built on the JDK's com.sun.net.httpserver.HttpServer.
// The app keeps its real URLs and reaches this server through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=port), so requests arrive with the full URL: the server answers by
// the URL's path and ignores the host. Formats: stubs/README.md. Data: stubs/data/ (or -Dstubs.data=DIR).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** the app's current version: the update check answers "0" for it (and newer ones) */
	public static final String CURRENT_VERSION = "1.4.0";
	public static final String UPDATE_URL = Catalog.HOST + "/download/WawaCartoon.apk";

	/** comics per page (search, category list) and chapters per page (comic detail) */
	public static final int COMICS_PER_PAGE = 2;
	public static final int CHAPTERS_PER_PAGE = 3;

	private final HttpServer server;
	private final ExecutorService executor;
	private final Catalog catalog;
	private final Map<String, String[]> games = new LinkedHashMap<>();
	private final List<String[]> templates = new ArrayList<>();
	private final Map<String, String> users = new LinkedHashMap<>();
	/** path -> bytes of every picture and zip served (pictures outside the catalog are made when asked for) */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final List<String> reports = new CopyOnWriteArrayList<>();

	/** Starts the server on 127.0.0.1:port (0 = a free port) with the data in stubs/data (or -Dstubs.data). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port, new File(System.getProperty("stubs.data", "stubs/data")));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The reports received so far (NINE_REPORT, GAME_REPORT, SERVER_REPORT_DOWNLOADZIP, GAME_ADS_REPORT and any
	 * other path whose last segment starts with "report"), each as "PATH BODY", e.g.
	 * "/dmreader/interfaces/ReportDownloadZip.do <?xml ...?><Request>...<Id>1201</Id><Type>0</Type></Request>".
	 */
	public List<String> reports() {
		return new ArrayList<>(reports);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		StubServer s = start(port);
		System.out.println("StubServer listening on 127.0.0.1:" + s.port()
				+ " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	private StubServer(int port, File dataDir) throws IOException {
		System.setProperty("java.awt.headless", "true");
		catalog = Catalog.load(new File(dataDir, "catalog.txt"));
		loadGames(new File(dataDir, "games.txt"));
		for (String line : readLines(new File(dataDir, "users"))) {
			String[] f = line.trim().split("\\s+");
			users.put(f[0], f.length > 1 ? f[1] : "");
		}
		// pictures and zips of the catalog
		for (Catalog.Comic m : catalog.comics.values()) {
			files.put("/logos/logo" + m.id + ".png", Pictures.logo(m.id));
			for (Catalog.Chapter d : m.chapters) {
				List<byte[]> pages = new ArrayList<>();
				int total = 0;
				for (int n = 1; n <= Catalog.PAGES_PER_CHAPTER; n++) {
					byte[] page = Pictures.page(m.id, d.id, n);
					pages.add(page);
					total += page.length;
					files.put("/pics/" + d.id + "/" + d.webName(n), page);
				}
				// size (MB) first estimated from the pages, then taken from the zip, which is built again with it
				d.sizeMb = total / 1048576.0;
				d.sizeMb = ChapterZip.build(d, pages).length / 1048576.0;
				files.put("/zips/" + d.id + ".zip", ChapterZip.build(d, pages));
			}
		}

		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	private static List<String> readLines(File f) throws IOException {
		List<String> list = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				list.add(line);
		}
		return list;
	}

	private void loadGames(File f) throws IOException {
		for (String line : readLines(f)) {
			String[] p = line.split("\\|", -1);
			if (p[0].equals("game"))
				games.put(p[1], p);
			else if (p[0].equals("template"))
				templates.add(p);
		}
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] in = readAll(ex.getRequestBody());
			String body = new String(in, StandardCharsets.UTF_8);
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (name.endsWith(".do")) {
				if (name.toLowerCase().startsWith("report"))
					reports.add(path + " " + body);
				if (name.equals("RequestUpdate.do"))
					send(ex, 200, "text/plain; charset=UTF-8", update(query.get("version")).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/xml; charset=UTF-8", api(name, body).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] data = files.get(path);
			String lower = path.toLowerCase();
			if (data == null && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
				data = Pictures.plain(path);
				files.put(path, data);
			}
			if (data == null && path.startsWith("/download/")) {
				// the update and the games' file URLs: a few bytes of placeholder, not a real apk
				data = ("stand-in file of the stub server: " + name + "\n").getBytes(StandardCharsets.UTF_8);
			}
			if (data == null) {
				send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			serveFile(ex, path, data);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", ("" + e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private String api(String name, String body) {
		switch (name) {
		// content
		case "RequestRecommend.do":
			return recommend();
		case "RequestJiugongge.do":
			return nine();
		case "CrossRecommend.do":
			return more();
		case "RequestAssort.do":
			return categories();
		case "RequestSearch.do":
			return search(el(body, "Keyword"), el(body, "Page"));
		case "RequestSearchClassify2.do":
			return classify2(el(body, "Category"), el(body, "Page"));
		case "RequestThirdClassify.do":
			return third(el(body, "BriefId"), el(body, "Page"), el(body, "Sort"));
		case "RequestPicture.do":
			return picture(el(body, "DetailId"));
		case "RequestSecondClassLastSort.do":
			return push(el(body, "Ids"));
		// reports (recorded in handle)
		case "ReportJiugongge.do":
		case "reportAdvert.do":
		case "ReportDownloadZip.do":
			return "<Response><Result>0</Result></Response>";
		// game ads
		case "RequestGameAds.do":
			return gameTemplates();
		case "RequestGameDetail.do":
			return gameDetail(el(body, "Id"));
		case "ReportGameAds.do":
			return "<Response><Result>0</Result></Response>";
		// sign-in
		case "UserLogin.do":
			return login(el(body, "UserName"), el(body, "PassWord"));
		default:
			return "<Response/>";
		}
	}

	// ---------------------------------------------------------------- content (stubs/README.md)

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private String recommend() {
		// 8 blocks, types 1..8, 4 images each; Image id = a chapter id, taken in catalog order
		List<Catalog.Chapter> all = new ArrayList<>(catalog.chapters.values());
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		int k = 0;
		for (int type = 1; type <= 8; type++) {
			sb.append("<Recommend type=\"").append(type).append("\">");
			for (int i = 1; i <= 4; i++) {
				Catalog.Chapter d = all.get(k++ % all.size());
				sb.append("<Image id=\"").append(d.id).append("\" desc=\"")
						.append(Catalog.esc(d.comic.title + " " + d.title)).append("\" url=\"").append(Catalog.HOST)
						.append("/images/recommend/r").append(type).append("_").append(i).append(".jpg\"/>");
			}
			sb.append("</Recommend>");
		}
		return sb.append("</Response>").toString();
	}

	private static final String[] NINE = { "新闻", "游戏", "小说", "音乐", "视频", "购物", "天气", "地图", "动漫" };

	private String nine() {
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (int i = 1; i <= NINE.length; i++) {
			sb.append("<Item id=\"").append(i).append("\" title=\"").append(NINE[i - 1]).append("\" iconUrl=\"")
					.append(Catalog.HOST).append("/images/nine/n").append(i).append(".png\" url=\"http://www.example.com/site")
					.append(i).append("\"/>");
		}
		return sb.append("</Response>").toString();
	}

	private String more() {
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (int i = 1; i <= 3; i++) {
			sb.append("<Item title=\"示例应用").append(i).append("\" url=\"http://www.example.com/app").append(i)
					.append("\"/>");
		}
		return sb.append("</Response>").toString();
	}

	private String categories() {
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (String c : catalog.categories)
			sb.append("<Category name=\"").append(Catalog.esc(c)).append("\"/>");
		return sb.append("</Response>").toString();
	}

	/** comics whose title, status/category words or introduction hold the keyword; a hit opens the first chapter */
	private String search(String keyword, String page) {
		List<Catalog.Comic> hits = new ArrayList<>();
		String k = keyword.trim();
		for (Catalog.Comic m : catalog.comics.values()) {
			if (!k.isEmpty() && (m.title.contains(k) || m.search().contains(k) || m.content.contains(k)))
				hits.add(m);
		}
		int p = pageNo(page);
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		pageHead(sb, p, hits.size(), COMICS_PER_PAGE);
		for (Catalog.Comic m : slice(hits, p, COMICS_PER_PAGE)) {
			sb.append("<Result>").append(Catalog.brief(m));
			if (!m.chapters.isEmpty())
				sb.append(Catalog.detail(m.chapters.get(0)));
			sb.append("</Result>");
		}
		return sb.append("</Response>").toString();
	}

	/** comics of a category (its word among the comic's category words) */
	private String classify2(String category, String page) {
		List<Catalog.Comic> hits = new ArrayList<>();
		for (Catalog.Comic m : catalog.comics.values()) {
			if (List.of(m.words.split(" ")).contains(category.trim()))
				hits.add(m);
		}
		int p = pageNo(page);
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		pageHead(sb, p, hits.size(), COMICS_PER_PAGE);
		for (Catalog.Comic m : slice(hits, p, COMICS_PER_PAGE))
			sb.append(Catalog.brief(m));
		return sb.append("</Response>").toString();
	}

	/** one page of a comic's chapters, "asc" (first chapter first) or "desc" */
	private String third(String briefId, String page, String sort) {
		Catalog.Comic m = catalog.comics.get(toInt(briefId));
		if (m == null)
			return "<Response/>";
		List<Catalog.Chapter> list = new ArrayList<>(m.chapters);
		if (sort.trim().equals("desc"))
			Collections.reverse(list);
		int p = pageNo(page);
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		pageHead(sb, p, list.size(), CHAPTERS_PER_PAGE);
		sb.append(Catalog.brief(m));
		for (Catalog.Chapter d : slice(list, p, CHAPTERS_PER_PAGE))
			sb.append(Catalog.detail(d));
		return sb.append("</Response>").toString();
	}

	private String picture(String detailId) {
		Catalog.Chapter d = catalog.chapters.get(toInt(detailId));
		if (d == null)
			return "<Response/>";
		return XML + "<Response>" + Catalog.brief(d.comic) + Catalog.detail(d) + Catalog.pictures(d) + "</Response>";
	}

	/** each known comic of the list with its latest chapter number */
	private String push(String ids) {
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (String id : ids.split(",")) {
			Catalog.Comic m = catalog.comics.get(toInt(id));
			if (m != null)
				sb.append("<Item id=\"").append(m.id).append("\" name=\"").append(Catalog.esc(m.title))
						.append("\" lastNo=\"").append(m.chapters.size()).append("\"/>");
		}
		return sb.append("</Response>").toString();
	}

	private static int pageNo(String page) {
		int p = toInt(page);
		return p < 1 ? 1 : p;
	}

	private static void pageHead(StringBuilder sb, int page, int count, int perPage) {
		int pages = Math.max(1, (count + perPage - 1) / perPage);
		sb.append("<PageNo>").append(page).append("</PageNo><PageCount>").append(pages).append("</PageCount>");
	}

	private static <T> List<T> slice(List<T> list, int page, int perPage) {
		int from = Math.min(list.size(), (page - 1) * perPage);
		return list.subList(from, Math.min(list.size(), from + perPage));
	}

	// ---------------------------------------------------------------- game ads

	private String gameTemplates() {
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (String[] t : templates) {
			sb.append("<Template type=\"").append(t[1]).append("\">");
			for (String id : t[2].split(",")) {
				String[] g = games.get(id.trim());
				if (g == null)
					continue;
				String base = Catalog.HOST + "/images/game/" + g[1];
				sb.append("<Game id=\"").append(g[1]).append("\" title=\"").append(Catalog.esc(g[2]))
						.append("\" star=\"").append(g[3]).append("\" size=\"").append(g[4])
						.append("\" language=\"").append(Catalog.esc(g[5])).append("\" company=\"")
						.append(Catalog.esc(g[6])).append("\" packageName=\"").append(g[7]).append("\" content=\"")
						.append(Catalog.esc(g[8])).append("\" imageUrl=\"").append(base).append("/image.jpg\" iconUrl=\"")
						.append(base).append("/icon.png\" fileUrl=\"").append(Catalog.HOST).append("/download/game")
						.append(g[1]).append(".apk\"/>");
			}
			sb.append("</Template>");
		}
		return sb.append("</Response>").toString();
	}

	/** three screenshots of a known game */
	private String gameDetail(String id) {
		String[] g = games.get(id.trim());
		if (g == null)
			return "<Response/>";
		StringBuilder sb = new StringBuilder(XML + "<Response>");
		for (int i = 1; i <= 3; i++)
			sb.append("<Image url=\"").append(Catalog.HOST).append("/images/game/").append(g[1]).append("/shot").append(i)
					.append(".jpg\"/>");
		return sb.append("</Response>").toString();
	}

	// ---------------------------------------------------------------- sign-in and update

	private String login(String user, String password) {
		if (!user.isEmpty() && password.equals(users.get(user)))
			return XML + "<Response><Result>1</Result><UserName>" + Catalog.esc(user) + "</UserName></Response>";
		return XML + "<Response><Result>0</Result></Response>";
	}

	/** "0" for the current version (or a newer one), else the download URL */
	private static String update(String version) {
		return compareVersions(version == null ? "" : version, CURRENT_VERSION) >= 0 ? "0" : UPDATE_URL;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? toInt(x[i]) : 0, v = i < y.length ? toInt(y[i]) : 0;
			if (u != v)
				return u < v ? -1 : 1;
		}
		return 0;
	}

	// ---------------------------------------------------------------- files (pictures, zips) with Range

	/** the whole file (200, Content-Length), or for "Range: bytes=N-" (or N-M) 206 with that part */
	private void serveFile(HttpExchange ex, String path, byte[] data) throws IOException {
		String type = path.endsWith(".zip") ? "application/zip"
				: path.endsWith(".png") ? "image/png"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (from >= data.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		send(ex, 206, type, part);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			} catch (IOException e) {
				// the client went away (a paused download): nothing to do
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/** text of the first <tag>...</tag> of a posted request, "" when absent */
	private static String el(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null)
			return map;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
