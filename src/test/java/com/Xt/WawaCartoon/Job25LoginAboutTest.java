/*
 * Walks the account screens reached from the More tab's settings. A wrong password leaves
 * User_login open with a failure toast. The right password finishes it, updates the label, and
 * saves the user and password as serialized files. User_Information then logs out, and the About
 * screen shows the version and closes on OK.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.UserInfo;
import com.Xt.WawaCartoon.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 25: login through the stub's sign-in stand-in (stubs/data/users), user information and logout, About. */
public class Job25LoginAboutTest extends AppTest {

	@Test
	public void loginInformationAbout() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn4).performClick();
		main.bodyFram.findViewById(R.id.btn_setting).performClick();
		TextView user = (TextView) main.bodyFram.findViewById(R.id.btu_user_status);
		assertEquals("请登录", user.getText().toString());

		// a wrong password is refused, the right one signs in
		main.bodyFram.findViewById(R.id.btn_user).performClick();
		Activity login = launchNext(main, User_login.class);
		((EditText) login.findViewById(R.id.user_login_email)).setText("test");
		((EditText) login.findViewById(R.id.user_login_password)).setText("wrong");
		login.findViewById(R.id.user_login_logining).performClick();
		waitFor("refused", () -> "登录失败，请检查用户名和密码！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must leave the screen open, so the user can retry on the same activity.
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.user_login_password)).setText("123456");
		login.findViewById(R.id.user_login_logining).performClick();
		// The screen finishing is the condition waited on; the success toast is checked only after
		// that.
		waitFor("signed in", login::isFinishing);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("test", user.getText().toString());
		assertEquals(1, saved().getStatus());
		assertEquals("test", saved().getUsername());
		// pwd.data holds a serialized object as bytes; deserializing it must give back exactly the
		// typed password string.
		assertEquals("123456", FileUtils.unSerializableObject((byte[]) FileUtils.readSerial2Local(app(), "pwd.data")));

		// user information, logout
		main.bodyFram.findViewById(R.id.btn_user).performClick();
		Activity info = launchNext(main, User_Information.class);
		assertEquals("test", ((TextView) info.findViewById(R.id.user_info_name)).getText().toString());
		info.findViewById(R.id.user_info_logout).performClick();
		assertTrue(info.isFinishing());
		assertEquals("请登录", user.getText().toString());
		// Logout leaves userinfo.data readable but rewrites its status to 0, while the label
		// returns to the login prompt.
		assertEquals(0, saved().getStatus());

		// About
		main.bodyFram.findViewById(R.id.btn5).performClick();
		Activity about = launchNext(main, about.class);
		assertEquals("版本：1.4.0", ((TextView) about.findViewById(R.id.tvContent)).getText().toString());
		about.findViewById(R.id.btnOk).performClick();
		assertTrue(about.isFinishing());
	}

	/** The user that LoadingActivity restores at the next start. */
	private static UserInfo saved() {
		// Reads userinfo.data as bytes and deserializes it; it is called again after each step, so
		// every check sees the file's current contents.
		return (UserInfo) FileUtils.unSerializableObject((byte[]) FileUtils.readSerial2Local(app(), "userinfo.data"));
	}
}
