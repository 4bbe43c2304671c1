/*
 * Checks the main menu after a login against the fake server. Each icon must open its screen with
 * the expected `type` extra. The out button must confirm in a dialog, then clear the stored user
 * and open login.
 */
package com.daldalia.klinsurance.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.project.ChoiceProjectActivity;
import com.daldalia.klinsurance.activity.sync.MessageSyncActivity;
import com.daldalia.klinsurance.activity.template.TemplateManagementActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.lication.MyApplication;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private CompanyServer server;

	@Before
	public void logIn() throws Exception {
		server = CompanyServer.start();
		// Each test needs a logged-in user, because the menu is only reached after login.
		AppRun.logIn("zhangwei", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void eachIconOpensItsScreen() throws Exception {
		MainActivity main = AppRun.open(MainActivity.class);
		// Parallel arrays: entry i pairs an icon with the screen it must open and the `type` extra
		// it must pass. The first three icons share `ChoiceProjectActivity` with types "1", "2"
		// and "3"; the last two pass no type, so the extra reads null.
		int[] icons = { R.id.kancha, R.id.baogao, R.id.jilu, R.id.tongbu, R.id.moban };
		Class<?>[] screens = { ChoiceProjectActivity.class, ChoiceProjectActivity.class, ChoiceProjectActivity.class,
				MessageSyncActivity.class, TemplateManagementActivity.class };
		String[] types = { "1", "2", "3", null, null };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			// Returns the activity started within 2000 ms after the click.
			Activity screen = AppRun.nextScreen(2000);
			assertEquals(screens[i], screen.getClass());
			assertEquals(types[i], screen.getIntent().getStringExtra("type"));
		}
	}

	@Test
	public void outAsksThenClearsTheUserAndOpensLogin() throws Exception {
		MainActivity main = AppRun.open(MainActivity.class);
		main.findViewById(R.id.out).performClick();
		// The out button does not log out at once; it first shows a confirmation dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.message_btn).performClick();
		assertTrue(AppRun.nextScreen(2000) instanceof LoginActivity);
		// Logging out leaves the id and name as empty strings, not null.
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserId());
		assertEquals("", MyApplication.getInstance().getSpUtil().getUserName());
	}
}
