/*
 * Checks the app start twice. The first start is online, after a saved user, read mode and
 * resolution are seeded. It must restore those values, open on the Favorites tab, load the server
 * lists, write the four cache files and copy the bundled sample into the xtdm folder. The test
 * then deletes the sample, clears the static lists and drops the network before starting
 * LoadingActivity again. The lists must come back from the cache files alone, and the sample must
 * not be copied a second time.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.MoreItem;
import com.Xt.WawaCartoon.Model.UserInfo;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the start, online (server lists, cache files, sample copied) and then offline (lists from the caches). */
public class Job01StartTest extends MainScreenTest {

	@Test
	public void startLoadsListsCopiesSampleAndOpensFavorites() {
		UserInfo user = new UserInfo();
		user.status = 1;
		user.username = "xiaoming";
		// Saved before start so that LoadingActivity reads the user, read mode and resolution back
		// from these files.
		FileUtils.saveSerial2Local(app(), FileUtils.serializableObject(user), "userinfo.data");
		FileUtils.saveSerial2Local(app(), Integer.valueOf(2), "data.data");
		FileUtils.saveSerial2Local(app(), Integer.valueOf(700), "resolution.data");
		MainActivity main = startApp();

		assertEquals("xiaoming", LoadingActivity.USERINFO.getUsername());
		assertEquals(2, ConstantsUtil.READ_MOAD);
		assertEquals(700, ConstantsUtil.RESOLUTION);
		// Tab 3 is Favorites, and its view is the one placed in the body.
		assertEquals(3, main.setViewId);
		assertSame(main.favorite.toView(), body(main));
		assertEquals("[示例应用1, 示例应用2, 示例应用3]", titles());
		assertEquals("[热血, 搞笑, 冒险]", LoadingActivity.categoryList.toString());
		assertFalse(LoadingActivity.nineData.isEmpty());
		assertFalse(DataManager.getInstance(app()).GetRecommend().isEmpty());
		for (String cache : new String[] { "imgcache.data", "ninecache.data", "morecache.data", "categorylsistcache.data" }) {
			assertTrue(cache, app().getFileStreamPath(cache).exists());
		}
		File sample = new File(xtdmDir(), "temp.xtdm");
		// A non-empty file proves the sample was copied on the first start.
		assertTrue(sample.length() > 0);

		// offline: a new start rebuilds the lists from the cache files and copies the sample only once
		assertTrue(sample.delete());
		// Clearing the statics and the recommend list means the later checks can only pass if the
		// offline start rebuilt them from the caches.
		LoadingActivity.moreData = null;
		LoadingActivity.categoryList = null;
		DataManager.getInstance(app()).setRecommend(new ArrayList<>());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the start take its offline path, as the NET_STATE check
		// below confirms.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = nextStarted(loading);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ConstantsUtil.NET_STATE);
		assertEquals("[示例应用1, 示例应用2, 示例应用3]", titles());
		assertEquals("[热血, 搞笑, 冒险]", LoadingActivity.categoryList.toString());
		assertFalse(DataManager.getInstance(app()).GetRecommend().isEmpty());
		// Still absent after the second start, so the sample is copied only once.
		assertFalse(sample.exists());
	}

	/**
	 * Joins the More items' titles into one list string that can be compared directly.
	 */
	private static String titles() {
		ArrayList<String> out = new ArrayList<>();
		for (MoreItem item : LoadingActivity.moreData) {
			out.add(item.title);
		}
		return out.toString();
	}
}
