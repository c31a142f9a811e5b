/*
 * Opens the Surround tab's navigation grid and reads every adapter cell's texts to require exactly
 * nine titles in order. It then taps the fifth cell's inner layout and expects a VIEW intent for
 * its site and a ReportJiugongge request carrying id 5.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 22: the Surround tab's navigation grid (the stub's nine entries). */
public class Job22SurroundNaviTest extends AppTest {

	@Test
	public void navigationGrid() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn5).performClick();
		main.bodyFram.findViewById(R.id.nav_btn).performClick();
		GridView grid = (GridView) main.bodyFram.findViewById(R.id.navi_grid);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a new cell for each position, so the titles
			// come from the adapter itself, not from the cells laid out on screen.
			titles.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		}
		assertEquals(List.of("新闻", "游戏", "小说", "音乐", "视频", "购物", "天气", "地图", "动漫"), titles);

		// a tap on the fifth entry opens its URL and reports it
		View cell = grid.getAdapter().getView(4, null, grid);
		cell.findViewById(R.id.iter_layout).performClick();
		Intent open = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example.com/site5", open.getDataString());
		waitFor("the report", () -> server.reports().stream().anyMatch(r -> r.startsWith("/dmreader/interfaces/ReportJiugongge.do ") && r.endsWith("<JiugonggeId>5</JiugonggeId></Request>")));
	}
}
