/*
 * Walks the category flow. The grid shows three categories, and the first one lists page 1 of its
 * comics. With the proxy on a closed port, load more ends and shows the footer hint again. With
 * the proxy restored, load more appends page 2 with a single adapter notification, and pull to
 * refresh brings back page 1 alone. A comic row opens its detail screen with the first chapters
 * loaded. A refresh against a silent port keeps the shown rows until the connection closes, and
 * the return button brings back the same grid.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;

/** Job 6: category grid -> a category's comics (load more, pull to refresh) -> comic detail; return buttons. */
public class Job06CategoryTest extends AppTest {

	@Test
	public void gridToComicsToDetail() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn2).performClick();
		idle();
		AdapterView<?> grid = (AdapterView<?>) main.bodyFram.findViewById(R.id.category_grid);
		// Three categories: the stub's category list.
		assertEquals(3, grid.getAdapter().getCount());
		View hot = grid.getAdapter().getView(0, null, grid);
		assertEquals("热血", texts(hot).get(0));

		hot.findViewById(R.id.gridview_item_button).performClick();
		waitFor("the category's comics", () -> main.bodyFram.findViewById(R.id.usalist) != null);
		ListView list = (ListView) main.bodyFram.findViewById(R.id.usalist);
		// rows unwraps the header/footer adapter, so the count is comics only.
		assertEquals(2, rows(list).getCount()); // page 1 of 2: 星辰少年, 海风勇者
		assertTrue(texts(rows(list).getView(0, null, list)).contains("星辰少年"));

		// load more (the footer), then pull to refresh: page 2 is added, then page 1 alone again;
		// without an answer, load more ends (the footer's hint is back) and can be tried again
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the wrapper's last item.
		View footer = wrapper.getView(wrapper.getCount() - 1, null, list);
		// The working proxy port is saved so it can be restored after each failure case.
		String port = System.getProperty("http.proxyPort");
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// idleFor moves the main looper's clock on by two seconds so delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The hint shows again once load more has ended without an answer, and the footer can then
		// be tapped again.
		waitFor("load more ended", () -> footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
		System.setProperty("http.proxyPort", port);
		// A one-element array lets the anonymous observer count the notifications it gets.
		int[] told = new int[1];
		rows(list).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0]++;
			}
		});
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two rows from page 1 plus one from page 2 make 3.
		waitFor("page 2 added", () -> rows(list).getCount() == 3);
		// Exactly one change notice reached the unwrapped adapter for the appended page.
		assertEquals("the list's own adapter was told", 1, told[0]);
		assertTrue(texts(rows(list).getView(2, null, list)).contains("糊涂侦探"));
		// Refresh replaces the rows with page 1 alone, so the count drops back to 2.
		CategoryChild.getCategoryChildManager(main).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("refreshed to page 1", () -> rows(list).getCount() == 2);

		// a comic opens its detail with the first page of chapters loaded
		rows(list).getView(0, null, list).performClick();
		CategoryDetailActivity detail = launchNext(main, CategoryDetailActivity.class);
		assertEquals(12, ((BriefItem) detail.getIntent().getSerializableExtra("briefdate")).m_iBriefId);
		assertEquals(3, LoadingActivity.third.m_DetailRecord.m_lDetailItem.size());
		assertTrue(texts(detail.findViewById(R.id.title_new)).get(0).contains("星辰少年"));
		detail.findViewById(R.id.return_btn_new).performClick();
		assertTrue(detail.isFinishing());

		// a refresh waiting for its answer leaves the shown rows as they are
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + silent.getLocalPort());
		CategoryChild.getCategoryChildManager(main).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(3000);
		// Three seconds into the wait, the old rows are still shown.
		assertEquals(2, rows(list).getCount());
		silent.close();
		// Closing the socket ends the request without an answer, and the list is then left empty.
		waitFor("the refresh without an answer ended", () -> rows(list).getCount() == 0);
		System.setProperty("http.proxyPort", port);

		// the child list's return button brings the grid back
		main.bodyFram.findViewById(R.id.return_btn).performClick();
		// The return button brings back the very same grid object.
		assertSame(grid, main.bodyFram.findViewById(R.id.category_grid));
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
