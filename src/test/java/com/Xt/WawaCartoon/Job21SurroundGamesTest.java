/*
 * Exercises the Surround tab's games end to end: the fifth bottom button fills the body with eight
 * template blocks whose tiles are ViewSwitchers numbered 101 through 121, and a timer later gives
 * them animations. The first tile opens SurroundGameDetialActivity. Its download button must send
 * a report to the stub server, open the APK URL and store the game's package in the app database.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;

import java.util.List;
import java.util.stream.IntStream;

/** Job 21: the Surround tab's games (stubs/data/games.txt: 8 templates holding 21 game tiles). */
public class Job21SurroundGamesTest extends AppTest {

	@Test
	public void surroundGames() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn5).performClick();
		LinearLayout blocks = (LinearLayout) main.bodyFram.findViewById(R.id.layout_body);
		assertEquals(8, blocks.getChildCount());
		// Tile view ids run consecutively from 101, one per game tile, so 21 tiles span 101..121;
		// the next id, 122, must be absent, proving no extra tile was built.
		assertTrue(IntStream.rangeClosed(101, 121).allMatch(id -> blocks.findViewById(id) instanceof ViewSwitcher));
		assertNull(blocks.findViewById(122));
		List<String> shown = texts(blocks);
		for (String title : new String[] { "方块大冒险", "极速飞车", "水果消消乐", "星际守卫", "萌宠乐园", "钓鱼达人", "跳跳熊", "数独挑战" }) {
			assertTrue(title, shown.contains(title));
		}
		assertTrue(shown.toString(), shown.contains("内容简介:把方块拼成一条路，带小兔回家。"));
		// the timer switches tiles (with one of the push animations)
		waitFor("a tile switched", () -> IntStream.rangeClosed(101, 121).anyMatch(id -> ((ViewSwitcher) blocks.findViewById(id)).getInAnimation() != null));

		// the first tile (game 1) opens its detail
		blocks.findViewById(101).performClick();
		SurroundGameDetialActivity detail = launchNext(main, SurroundGameDetialActivity.class);
		List<String> texts = texts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("方块大冒险", "示例游戏工作室", "  大小:1.43M", "  语言:中文")));
		waitFor("the icon", () -> ((ImageView) detail.findViewById(R.id.game_detail_icon)).getDrawable() != null);
		waitFor("3 screenshots", () -> ((LinearLayout) detail.findViewById(R.id.game_detail_screenshot)).getChildCount() == 3);

		// download: reported, the file URL opened, the package recorded
		detail.findViewById(R.id.game_detail_download).performClick();
		// A report is matched by its request path followed by a space, with the game id 1 required
		// somewhere in the rest of the string.
		waitFor("the download report", () -> server.reports().stream().anyMatch(r -> r.startsWith("/dmreader/interfaces/ReportGameAds.do ") && r.contains("<Id>1</Id>")));
		Intent open = nextStarted(detail);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://api.comicserver.example/download/game1.apk", open.getDataString());
		// The package row is read straight from the app's database helper; try-with-resources
		// closes the cursor even when an assertion inside fails.
		try (Cursor c = DataManager.DbHelper.getHelper(app()).getReadableDatabase().query(ConstantsUtil.TABLE_GAME_PACKAGES,
				new String[] { "id", "package_name" }, null, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			assertEquals("com.example.game.blocks", c.getString(1));
		}
	}
}
