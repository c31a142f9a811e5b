/*
 * Checks the More tab and its way into Settings. Tapping the second more-app must start an
 * ACTION_VIEW intent for that app's URL. Opening Settings must put main.setting's view in the
 * body, and return_btn must put the More view back and set ConstantsUtil.CALL_BACK_TYPE to
 * CALL_BACK_MAIN.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;

/** Job 17: the More tab lists the more-apps (a tap opens the app's URL) and leads into Settings and back. */
public class Job17MoreTest extends MainScreenTest {

	@Test
	public void moreAppsOpenTheirUrlAndSettingsReturns() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn4).performClick();
		idle();
		ListView list = (ListView) body(main).findViewById(R.id.more_list);
		// The list's texts, joined by List.toString, must be exactly the three app names in order.
		assertEquals("[示例应用1, 示例应用2, 示例应用3]", texts(list).toString());

		// Position 1 and id 1 select the second app, 示例应用2, whose URL ends in app2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.example.com/app2", open.getDataString());

		View settings = openSettings(main);
		assertSame(main.setting.toView(), settings);
		settings.findViewById(R.id.return_btn).performClick();
		assertSame(main.more.toView(), body(main));
		assertEquals(ConstantsUtil.CALL_BACK_MAIN, ConstantsUtil.CALL_BACK_TYPE);
	}
}
