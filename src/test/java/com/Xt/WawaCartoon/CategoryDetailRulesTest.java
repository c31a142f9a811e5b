/*
 * Drives CategoryDetailActivity opened the way the comic list opens it: its first page is
 * preloaded into LoadingActivity.third and the comic is passed in the intent. The offline tab
 * lists collected chapters from DataManager's records and sorts them by chapter number. The online
 * tab pages through the stub server and re-sorts the page it is on. The read button starts the
 * first chapter shown, and does nothing when no online page loaded.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** CategoryDetailActivity's chapter order: online sort on the current page, offline sort by chapter number, read from the top. */
public class CategoryDetailRulesTest extends AppTest {

	@Test
	public void offlineChaptersSortByNumberBothWays() {
		DataManager dm = DataManager.getInstance(app());
		BriefItem b12 = dm.GetSearchData("星辰", "1").m_lResultItem.get(0).m_BriefItem;
		// Stored out of order on purpose: sorted as text, 1, 10, 2 would come out in that order,
		// so the expected 1, 2, 10 shows a numeric sort.
		for (int n : new int[] { 10, 2, 1 }) {
			DetailItem d = new DetailItem();
			d.m_iDetailId = 1200 + n;
			d.m_sTitle = "第" + n + "集";
			d.m_bCollectionStatus = true;
			dm.UpdateCollectionRecord(b12, d);
		}
		CategoryDetailActivity detail = open(b12);
		GridView offline = (GridView) detail.findViewById(R.id.tab_offline_category_grid);
		assertEquals("[第1集, 第2集, 第10集]", "" + titles(offline));
		detail.findViewById(R.id.tab_offline_sort_btn).performClick(); // applies the order it opened with
		// The second tap flips the list to descending.
		detail.findViewById(R.id.tab_offline_sort_btn).performClick();
		assertEquals("[第10集, 第2集, 第1集]", "" + titles(offline));
		detail.findViewById(R.id.tab_offline_sort_btn).performClick();
		assertEquals("[第1集, 第2集, 第10集]", "" + titles(offline));
	}

	@Test
	public void onlineSortKeepsThePageAndReadStartsAtItsTop() {
		BriefItem b12 = DataManager.getInstance(app()).GetSearchData("星辰", "1").m_lResultItem.get(0).m_BriefItem;
		CategoryDetailActivity detail = open(b12);
		GridView online = (GridView) detail.findViewById(R.id.tab_online_category_grid);
		detail.findViewById(R.id.tab_online_prior_btn).performClick();
		// The page loads in the background and reaches the grid through the main looper, so the
		// test waits instead of asserting at once.
		waitFor("page 2", () -> titles(online).toString().equals("[第4集, 第5集]"));
		detail.findViewById(R.id.tab_online_sort_btn).performClick();
		waitFor("page 2 descending", () -> titles(online).toString().equals("[第2集, 第1集]"));
		detail.findViewById(R.id.read_btn_new).performClick(); // nothing collected: the page's first chapter
		// 1202 is the top of the descending page; with nothing collected there is no chapter to
		// resume from.
		assertEquals(1202, ((DetailItem) nextStarted(detail).getSerializableExtra("detail_item")).m_iDetailId);
		detail.findViewById(R.id.tab_online_sort_btn).performClick();
		waitFor("page 2 ascending", () -> titles(online).toString().equals("[第4集, 第5集]"));
	}

	@Test
	public void readWithoutOnlinePageOpensNothing() throws Exception {
		BriefItem b12 = DataManager.getInstance(app()).GetSearchData("星辰", "1").m_lResultItem.get(0).m_BriefItem;
		// Binding port 0 and then closing the socket yields a port with nothing listening, so
		// every request through the proxy is refused and the page fails.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		CategoryDetailActivity detail = open(b12); // the page fails to load
		detail.findViewById(R.id.read_btn_new).performClick();
		// The activity started nothing, so the queue is empty.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** As XListAdapter opens it: the first page loaded into LoadingActivity.third, the comic in "briefdate". */
	private static CategoryDetailActivity open(BriefItem brief) {
		// Fetched before the build, so the static third already holds page 1 ascending when the
		// activity sets up.
		LoadingActivity.third = DataManager.getInstance(app()).GetDetailData(brief, 1, "asc");
		Intent intent = new Intent(app(), CategoryDetailActivity.class).putExtra("briefdate", brief);
		return Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
	}

	private static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((DetailItem) grid.getAdapter().getItem(i)).m_sTitle);
		}
		return out;
	}
}
