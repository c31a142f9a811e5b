// Stand-in: the stub server's small comic catalog (categories, comics, chapters), read from stubs/data/catalog.txt.
// It is no part of the app; the formats it writes are those of stubs/README.md.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {

	/** Host the catalog's URLs name; the app reaches it through the proxy setting. */
	public static final String HOST = "http://api.comicserver.example";

	public static final int PAGES_PER_CHAPTER = 3;

	public static class Comic {
		public int id, indexId, popular;
		public String title, status, words, content, updateTime;
		public List<Chapter> chapters = new ArrayList<>();

		public String search() {
			return status + " " + words;
		}

		public String logoUrl() {
			return HOST + "/logos/logo" + id + ".png";
		}
	}

	public static class Chapter {
		public int id;
		public String title, updateTime;
		public Comic comic;
		/** zip size in MB, set when the zip is built */
		public double sizeMb;

		public int number() {
			return comic.chapters.indexOf(this) + 1;
		}

		public String zipUrl() {
			return HOST + "/zips/" + id + ".zip";
		}

		/** file name of page n (1-based) in the zip folder */
		public String webName(int n) {
			return String.format("a%02d.jpg", n);
		}

		public String pageUrl(int n) {
			return HOST + "/pics/" + id + "/" + webName(n);
		}

		public Chapter next() {
			int i = comic.chapters.indexOf(this);
			return i + 1 < comic.chapters.size() ? comic.chapters.get(i + 1) : null;
		}

		public Chapter before() {
			int i = comic.chapters.indexOf(this);
			return i > 0 ? comic.chapters.get(i - 1) : null;
		}
	}

	public final List<String> categories = new ArrayList<>();
	public final Map<Integer, Comic> comics = new LinkedHashMap<>();
	public final Map<Integer, Chapter> chapters = new LinkedHashMap<>();

	public static Catalog load(File file) throws IOException {
		Catalog c = new Catalog();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("category")) {
				c.categories.add(f[1]);
			} else if (f[0].equals("comic")) {
				Comic m = new Comic();
				m.id = Integer.parseInt(f[1]);
				m.indexId = Integer.parseInt(f[2]);
				m.title = f[3];
				m.status = f[4];
				m.words = f[5];
				m.popular = Integer.parseInt(f[6]);
				m.content = f[7];
				m.updateTime = f[8];
				c.comics.put(m.id, m);
			} else if (f[0].equals("chapter")) {
				Chapter d = new Chapter();
				d.id = Integer.parseInt(f[1]);
				d.comic = c.comics.get(Integer.parseInt(f[2]));
				d.title = f[3];
				d.updateTime = f[4];
				d.comic.chapters.add(d);
				c.chapters.put(d.id, d);
			}
		}
		return c;
	}

	// ---- XML elements of stubs/README.md ----

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String brief(Comic m) {
		return "<Brief id=\"" + m.id + "\" indexId=\"" + m.indexId + "\" title=\"" + esc(m.title) + "\" search=\""
				+ esc(m.search()) + "\" popular=\"" + m.popular + "\" content=\"" + esc(m.content) + "\" updateTime=\""
				+ m.updateTime + "\" logoUrl=\"" + m.logoUrl() + "\"/>";
	}

	public static String detail(Chapter d) {
		Chapter n = d.next(), b = d.before();
		return "<Detail id=\"" + d.id + "\" indexId=\"" + d.comic.indexId + "\" briefId=\"" + d.comic.id + "\" title=\""
				+ esc(d.title) + "\" updateTime=\"" + d.updateTime + "\" zipUrl=\"" + d.zipUrl() + "\" size=\""
				+ String.format(java.util.Locale.ROOT, "%.2f", d.sizeMb) + "\" nextId=\"" + (n == null ? "" : "" + n.id)
				+ "\" beforeId=\"" + (b == null ? "" : "" + b.id) + "\"/>";
	}

	/** the Picture elements of a chapter, in page order (localName = 0-based position + ".dm") */
	public static String pictures(Chapter d) {
		StringBuilder sb = new StringBuilder();
		for (int n = 1; n <= PAGES_PER_CHAPTER; n++) {
			sb.append("<Picture id=\"").append(n).append("\" url=\"").append(d.pageUrl(n)).append("\" webName=\"")
					.append(d.webName(n)).append("\" localName=\"").append(n - 1).append(".dm\"/>");
		}
		return sb.toString();
	}

	/** picture.xml as it stands in the chapter zip */
	public static String pictureXml(Chapter d) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Chapter>\n" + brief(d.comic) + "\n" + detail(d) + "\n"
				+ pictures(d).replace("/><", "/>\n<") + "\n</Chapter>\n";
	}
}
