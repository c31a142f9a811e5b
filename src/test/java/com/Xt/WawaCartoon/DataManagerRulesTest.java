/*
 * Checks DataManager against the stub server's answers and the stub catalog. Search, category
 * search, detail pages and single chapters parse into BriefItem and DetailItem fields. picture.xml
 * from a generated chapter zip and from the bundled R.raw.temp sample parse the same way. The
 * record tests use the brief and chapter helpers below, so each case states only the ids and flags
 * it needs, and they check how the collection, history and weight lists merge, cap and order
 * entries.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Model.PictureItem;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.Model.ThirdClassify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import stubs.Catalog;

/** DataManager: parsing the server's answers and picture.xml, and the collection / history / weight records. */
public class DataManagerRulesTest extends AppTest {

	@Test
	public void parsesServerAnswers() {
		DataManager dm = DataManager.getInstance(app());
		SearchResult found = dm.GetSearchData("热血", "1");
		// Page 1 of 2 for this keyword, with two comics on it.
		assertEquals(1, found.m_iPageNo);
		assertEquals(2, found.m_iPageCount);
		assertEquals(2, found.m_lResultItem.size());
		BriefItem brief = found.m_lResultItem.get(0).m_BriefItem;
		assertEquals("12 1 星辰少年 连载中 热血 冒险 8 2013-05-20", brief.m_iBriefId + " " + brief.m_iIndexId + " "
				+ brief.m_sTitle + " " + brief.m_sSearch + " " + brief.m_sPopular + " " + brief.m_sUpdateTime);
		assertTrue(brief.m_sLogoUrl.endsWith("/logos/logo12.png"));
		DetailItem first = found.m_lResultItem.get(0).m_DetailItem;
		assertEquals("1201 12 第1集 1202 ", first.m_iDetailId + " " + first.m_iBriefId + " " + first.m_sTitle + " "
				+ first.m_sNextId + " " + first.m_sBeforeId);
		assertTrue(first.m_sZipUrl.endsWith("/zips/1201.zip") && first.m_size > 0);
		// An unknown keyword gives an empty list, not null.
		assertEquals(0, dm.GetSearchData("没有这部", "1").m_lResultItem.size());

		assertEquals(15, dm.GetClassify2SearchData("搞笑", "1").m_lClassifyArray.get(1).m_iBriefId);
		ThirdClassify third = dm.GetDetailData(brief, 2, "desc");
		assertEquals(2, third.m_iPageNo);
		assertEquals(1202, third.m_DetailRecord.m_lDetailItem.get(0).m_iDetailId);
		assertEquals(1201, third.m_DetailRecord.m_lDetailItem.get(1).m_iDetailId);
		// The detail record holds the very BriefItem passed in, not a parsed copy.
		assertSame(brief, third.m_DetailRecord.m_BriefItem);

		Map<String, Object> chapter = dm.GetRecommendPictureData("1203");
		DetailItem detail = (DetailItem) chapter.get("detail_item");
		assertEquals(12, ((BriefItem) chapter.get("brief_item")).m_iBriefId);
		assertEquals("1202", detail.m_sBeforeId);
		assertEquals(3, detail.m_lPictures.size());
		assertTrue(detail.m_lPictures.get(2).m_sUrl.endsWith("/pics/1203/a03.jpg"));
		// An unknown chapter id still gives a map, with both entries null.
		Map<String, Object> unknown = dm.GetRecommendPictureData("9999");
		assertNull(unknown.get("brief_item"));
		assertNull(unknown.get("detail_item"));
	}

	@Test
	public void parsesPictureXmlOfZipsAndSample() throws Exception {
		DataManager dm = DataManager.getInstance(app());
		Catalog catalog = Catalog.load(new File("stubs/data/catalog.txt"));
		// The xml of the stub's generated zip for chapter 1201, checked alongside the one inside
		// the app's sample file.
		String zipXml = Catalog.pictureXml(catalog.chapters.get(1201));
		String sampleXml = pictureXml(app().getResources().openRawResource(R.raw.temp));
		for (String xml : Arrays.asList(zipXml, sampleXml)) {
			Map<String, Object> map = dm.ParserZipXml(xml);
			DetailItem detail = (DetailItem) map.get("detail_item");
			assertNotNull(map.get("brief_item"));
			assertEquals("one picture per page", 3, detail.m_lPictures.size());
			PictureItem page = detail.m_lPictures.get(0);
			// Each page keeps its web file name and gets a local name numbered from 0 with ".dm".
			assertEquals("a01.jpg -> 0.dm", page.m_sWebName + " -> " + page.m_sLocalName);
		}
	}

	@Test
	public void collectionRecords() {
		DataManager dm = DataManager.getInstance(app());
		BriefItem b12 = brief(12), b13 = brief(13);
		DetailItem collected = chapter(12, 1201, true, false);
		collected.m_lPictures.add(new PictureItem());
		dm.UpdateCollectionRecord(b12, collected);
		dm.UpdateCollectionRecord(b12, chapter(12, 1201, false, true)); // downloaded later: both flags, pictures kept
		// Two calls for 1201 leave one entry: the collected flag stays, the downloaded flag is
		// added, and the picture list from the first call is kept.
		dm.UpdateCollectionRecord(b12, chapter(12, 1202, true, false));
		dm.UpdateCollectionRecord(b13, chapter(13, 1301, true, false));

		List<DetailRecord> records = dm.GetCollection();
		// Records are grouped per comic: three chapter calls for 12 and one for 13 give two
		// records.
		assertEquals(2, records.size());
		DetailItem saved = dm.FindDetailItem(records, "1201");
		assertTrue(saved.m_bCollectionStatus && saved.m_bDownloadStatus);
		assertEquals(1, saved.m_lPictures.size());
		assertNull(dm.FindDetailItem(records, "9999"));
		// The DetailItem overload matches by id and returns the index of the record, or -1 when
		// absent; the String overload returns the item or null.
		assertEquals(12, records.get(dm.FindDetailItem(records, chapter(12, 1202, false, false))).m_BriefItem.m_iBriefId);
		assertEquals(-1, dm.FindDetailItem(records, chapter(12, 9999, false, false)));
		// Online pages carry the local flags: 1201 shows as downloaded and 1202 as collected.
		ThirdClassify online = dm.GetDetailData(b12, 1, "asc");
		assertTrue(online.m_DetailRecord.m_lDetailItem.get(0).m_bDownloadStatus);
		assertTrue(online.m_DetailRecord.m_lDetailItem.get(1).m_bCollectionStatus);

		dm.RemoveCollection(b12, chapter(12, 1201, false, false));
		assertNull(dm.FindDetailItem(dm.GetCollection(), "1201"));
		assertNotNull(dm.FindDetailItem(dm.GetCollection(), "1202"));
		// Removing the comic's last chapter drops the comic's record too, leaving only 13.
		dm.RemoveCollection(b12, chapter(12, 1202, false, false));
		assertEquals(1, dm.GetCollection().size());
		assertEquals(13, dm.GetCollection().get(0).m_BriefItem.m_iBriefId);
	}

	@Test
	public void historyKeepsTheLatestChapters() {
		DataManager dm = DataManager.getInstance(app());
		// Comic 13 is read first, so its only chapter is the oldest of the 51 entries.
		dm.UpdateHistoryRecord(brief(13), chapter(13, 1301, false, false));
		for (int id = 1; id <= 50; id++) {
			dm.UpdateHistoryRecord(brief(12), chapter(12, id, false, false));
		}
		List<DetailRecord> history = dm.GetHistory();
		// At most 50 chapters are kept: the 51st read pushes out the oldest, 1301, and comic 13's
		// record goes with its last chapter.
		assertEquals("the oldest chapter (and its comic) dropped", 1, history.size());
		assertEquals(50, history.get(0).m_lDetailItem.size());
		dm.UpdateHistoryRecord(brief(12), chapter(12, 1, false, false)); // read again: now the latest
		// 51 then pushes out the oldest one left, chapter 2, while the re-read chapter 1 stays.
		dm.UpdateHistoryRecord(brief(12), chapter(12, 51, false, false));
		history = dm.GetHistory();
		assertEquals(50, history.get(0).m_lDetailItem.size());
		assertNull(dm.FindDetailItem(history, "2"));
		assertNotNull(dm.FindDetailItem(history, "1"));
	}

	@Test
	public void weightIdsHeaviestFirstAtMostTen() {
		DataManager dm = DataManager.getInstance(app());
		// Eleven comics read once each, so the ten-entry list must leave one of them out.
		for (int id = 100; id < 111; id++) {
			dm.UpdateHistoryRecord(brief(id), chapter(id, id * 100, false, false)); // weight 1 each
		}
		dm.UpdateHistoryRecord(brief(15), chapter(15, 1501, false, false));
		dm.UpdateHistoryRecord(brief(15), chapter(15, 1502, false, false)); // 2
		dm.UpdateCollectionRecord(brief(13), chapter(13, 1301, false, true)); // 3
		dm.UpdateCollectionRecord(brief(14), chapter(14, 1401, true, true)); // 5
		// By the weights noted above, 14 (5), 13 (3) and 15 (2) lead, and seven of the eleven
		// weight-1 comics fill the rest up to ten.
		ArrayList<String> ids = dm.GetWeightIds();
		assertEquals(10, ids.size());
		assertEquals(Arrays.asList("14", "13", "15"), ids.subList(0, 3));
	}

	private static BriefItem brief(int id) {
		BriefItem b = new BriefItem();
		b.m_iBriefId = id;
		b.m_iIndexId = 1;
		b.m_sTitle = "comic " + id;
		return b;
	}

	private static DetailItem chapter(int briefId, int id, boolean collected, boolean downloaded) {
		DetailItem d = new DetailItem();
		d.m_iBriefId = briefId;
		d.m_iIndexId = 1;
		d.m_iDetailId = id;
		d.m_sTitle = "第" + id + "集";
		d.m_bCollectionStatus = collected;
		d.m_bDownloadStatus = downloaded;
		return d;
	}

	private static String pictureXml(InputStream xtdm) throws Exception {
		// Reads the sample zip entry by entry and returns, as UTF-8, the first entry whose name
		// ends in picture.xml.
		try (ZipInputStream zip = new ZipInputStream(xtdm)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().endsWith("picture.xml")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					zip.transferTo(out);
					return out.toString(StandardCharsets.UTF_8);
				}
			}
		}
		throw new AssertionError("no picture.xml in the sample");
	}
}
