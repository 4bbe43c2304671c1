/*
 * Checks the login screen end to end against the fake company server. A successful login must open
 * the lock screen and persist the user in both shared preferences and the database. Refused, empty
 * or unreachable attempts must leave only a toast. The last test checks the double-back exit. Each
 * test starts its own server and stops it afterwards, so a test that stops it early starts a new
 * one before returning.
 */
package com.daldalia.klinsurance.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.widget.EditText;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.User;
import com.daldalia.klinsurance.util.SharePreferenceUtil;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private CompanyServer server;
	private SharePreferenceUtil sp;

	@Before
	public void startServer() throws Exception {
		server = CompanyServer.start();
		sp = MyApplication.getInstance().getSpUtil();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginStoresTheUserAndOpensTheGestureLock() throws Exception {
		// A successful login writes the id, name, encoded password and token to preferences and
		// stores one `User` row.
		assertTrue(AppRun.logIn("zhangwei", "123456") instanceof BlockActivity);
		assertEquals("u1001", sp.getUserId());
		assertEquals("zhangwei", sp.getUserName());
		// The password is kept in an encoded form, not as it was typed.
		assertEquals("MTIzNDU2", sp.getUserPsw());
		assertNotNull(sp.getToken());
		assertEquals(1, HaiTaoDBService.list(RuntimeEnvironment.getApplication(), User.class,
				"select * from User where user_id='u1001'").size());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
		// `logIn` returns null when no next screen opens, and the toast carries the server's own
		// refusal text.
		assertNull(AppRun.logIn("zhangwei", "000000"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		assertNull(AppRun.logIn("", "123456"));
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// A password of only a space counts as missing, so the blank check trims before testing
		// for empty.
		assertNull(AppRun.logIn("zhangwei", " "));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// None of the failed attempts stored a token.
		assertNull(sp.getToken());
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		server.stop();
		assertNull(AppRun.logIn("zhangwei", "123456"));
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		// A new server is started so that `stopServer` has a running instance to stop.
		server = CompanyServer.start();
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		LoginActivity login = AppRun.open(LoginActivity.class);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		// The second back press calls `System.exit`. This manager turns that call into a
		// `SecurityException` carrying the status, so the test JVM keeps running. Its empty
		// `checkPermission` lets every other action through, including restoring the previous
		// manager in `finally`.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The activity is finished before the exit call is reached.
		assertTrue(login.isFinishing());
	}
}
