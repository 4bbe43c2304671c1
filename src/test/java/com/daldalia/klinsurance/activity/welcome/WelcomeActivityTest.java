/*
 * Checks what the welcome screen opens at start. On first run it creates the database and shows
 * the guide, whose last page leads to login. With a stored user, it logs in again with the stored
 * credentials: success opens the lock screen with a new token, and refusal opens login and clears
 * the user.
 */
package com.daldalia.klinsurance.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.BlockActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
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

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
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
	public void firstRunCreatesTheDatabaseAndShowsTheGuideThatLeadsToLogin() throws Exception {
		AppRun.open(WelcomeActivity.class);
		// The welcome screen moves on after a delay, so the test waits up to 4000 ms for the
		// guide.
		Activity guide = AppRun.nextScreen(4000);
		assertTrue(guide instanceof GuidAcitivity);
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("klinsurance.db").exists());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to page index 2 without animation. The short idle lets the pager lay out
		// that page before its view is clicked.
		pager.setCurrentItem(2, false);
		AppRun.idle(50);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(AppRun.nextScreen(2000) instanceof LoginActivity);
		// Leaving the guide clears the first-run flag, so later starts skip it.
		assertTrue(!sp.isFirstLoading());
	}

	@Test
	public void storedUserOpensTheLockAndLogsInAgainForAFreshToken() throws Exception {
		storeUser("123456");
		AppRun.open(WelcomeActivity.class);
		assertTrue(AppRun.nextScreen(4000) instanceof BlockActivity);
		assertNotNull(sp.getToken());
		// The token must be new, not the "old" value that `storeUser` wrote, which shows that a
		// fresh login happened at start.
		assertNotEquals("old", sp.getToken());
		assertEquals("u1001", sp.getUserId());
	}

	@Test
	public void refusedLoginAtStartOpensTheLoginScreen() throws Exception {
		// The server refuses the stored password, so start shows the server's message, opens login
		// and leaves the user id as an empty string.
		storeUser("changed");
		AppRun.open(WelcomeActivity.class);
		assertTrue(AppRun.nextScreen(4000) instanceof LoginActivity);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", sp.getUserId());
	}

	private void storeUser(String password) throws Exception {
		// Marks the first run as done so the welcome screen skips the guide. It then stores a user
		// row and preferences as a login would, with the password encoded and a placeholder token.
		sp.setFirstLoading();
		User user = new User();
		user.setUserId("u1001");
		user.setLoginName("zhangwei");
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), user);
		sp.setUserId("u1001");
		sp.setUserName("zhangwei");
		sp.setUserPsw(org.kobjects.base64.Base64.encode(password.getBytes("utf-8")));
		sp.setToken("old");
	}
}
