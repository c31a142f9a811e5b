/*
 * Covers the Recommend tab. It must show one block per recommendation type, and the first picture
 * of the first block must open the reader with chapter 1201 and its three pictures. A picture
 * whose id the server does not know brings the missing-chapter toast. Once the proxy points at a
 * closed port, a tap brings the no-answer toast instead.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the Recommend tab's blocks; a tapped picture opens the reader, with toasts for a missing chapter / no answer. */
public class Job05RecommendTest extends AppTest {

	@Test
	public void blocksAndTapOpenReader() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.btn1).performClick();
		idle();
		ViewGroup body = (ViewGroup) main.bodyFram.findViewById(R.id.layout_body);
		// Eight blocks, one for each recommendation type 1..8.
		assertEquals("one block per recommendation type 1..8", 8, body.getChildCount());
		assertTrue(texts(body).contains("星辰少年 第1集"));

		// the first picture of the first block is chapter 1201
		body.getChildAt(0).findViewById(R.id.image1).performClick();
		Intent reader = nextStarted(main);
		assertEquals(ImageDetailActivity.class.getName(), reader.getComponent().getClassName());
		DetailItem detail = (DetailItem) reader.getSerializableExtra("detail_item");
		assertEquals(1201, detail.m_iDetailId);
		assertEquals(3, detail.m_lPictures.size());

		// a chapter the server does not know
		DataManager.getInstance(main).GetRecommend().get(1).m_lImages.get(0).m_iId = 9999;
		body.getChildAt(1).findViewById(R.id.image1).performClick();
		waitFor("missing-chapter toast", () -> "暂时没有漫画资源，敬请期待！".equals(ShadowToast.getTextOfLatestToast()));

		// no answer: the proxy points at a closed port
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		body.getChildAt(2).findViewById(R.id.image1).performClick();
		waitFor("no-answer toast", () -> "网络貌似不好！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
