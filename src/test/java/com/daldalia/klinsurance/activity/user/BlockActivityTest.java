/*
 * Drives the gesture-lock screen against the fake company server. Each test logs in, draws
 * patterns on the pad and reads the prompt line after each draw. It then checks which screen opens
 * next and which pattern the shared preferences keep for the login name. The `pad` and `prompt`
 * fields belong to one activity instance, so they are fetched again each time a new lock screen is
 * opened.
 */
package com.daldalia.klinsurance.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.welcome.MainActivity;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.User;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockActivityTest {
	private CompanyServer server;
	private BlockActivity lock;
	private View pad;
	private TextView prompt;

	@Before
	public void logIn() throws Exception {
		// The server has to be running before `logIn`, because the login request goes to it.
		server = CompanyServer.start();
		// This user has no stored pattern at this point, so login lands on the lock screen in
		// set-up mode and the cast holds.
		lock = (BlockActivity) AppRun.logIn("zhangwei", "123456");
		pad = lock.findViewById(R.id.mPassWordView);
		prompt = (TextView) lock.findViewById(R.id.tvShow);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstPatternIsDrawnTwiceAndSavedForTheLoginName() throws Exception {
		// A two-cell pattern is refused as too short. The four-cell pattern below is accepted as
		// the first entry, and the screen asks for it again.
		AppRun.drawPattern(pad, 0, 1);
		assertEquals("密码太短，请重新输入", prompt.getText().toString());
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertEquals("请再次输入密码", prompt.getText().toString());
		// A second entry that differs restarts set-up, so the pattern has to be drawn twice more
		// before the menu opens.
		AppRun.drawPattern(pad, 0, 1, 2, 4);
		assertEquals("前后密码不一致，请重新输入", prompt.getText().toString());
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);
		// The stored key joins the cell indices in drawing order, so cells 0, 1, 2, 5 become
		// "0125".
		assertEquals("0125", MyApplication.getInstance().getSpUtil().getLockKey(zhangwei()));
	}

	@Test
	public void setLockOpensTheMenuOnlyForItsPatternAndCanBeChanged() throws Exception {
		// Seeding the key directly makes the next lock screen open in check mode instead of
		// set-up.
		MyApplication.getInstance().getSpUtil().setLockKey("0125", zhangwei());
		openLock();
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		assertEquals("密码错误，请再次输入", prompt.getText().toString());
		// After a wrong pattern, no screen is started within 100 ms.
		assertNull(AppRun.nextScreen(100));
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);

		openLock();
		// The reset link switches to change mode: first the old pattern, then the new one twice.
		lock.findViewById(R.id.resetTv).performClick();
		assertEquals("请输入旧密码", prompt.getText().toString());
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertEquals("请输入新密码", prompt.getText().toString());
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);
		assertEquals("6785", MyApplication.getInstance().getSpUtil().getLockKey(zhangwei()));
	}

	@Test
	public void aUserBelowTheFirstRowChangesHerOwnPattern() throws Exception {
		// Replaces the lock opened by `logIn` with one for a second user, who sets up her own
		// pattern first.
		lock = (BlockActivity) AppRun.logIn("lina", "654321");
		pad = lock.findViewById(R.id.mPassWordView);
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);

		openLock();
		lock.findViewById(R.id.resetTv).performClick();
		assertEquals("请输入旧密码", prompt.getText().toString());
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);

		openLock();
		// Once the pattern has changed, the old one is refused and only the new one opens the
		// menu.
		AppRun.drawPattern(pad, 0, 1, 2, 5);
		assertEquals("密码错误，请再次输入", prompt.getText().toString());
		AppRun.drawPattern(pad, 6, 7, 8, 5);
		assertTrue(AppRun.nextScreen(2000) instanceof MainActivity);
	}

	/**
	 * Opens a fresh lock screen and fetches its views again, because the old references point to
	 * the previous activity.
	 */
	private void openLock() {
		lock = AppRun.open(BlockActivity.class);
		pad = lock.findViewById(R.id.mPassWordView);
		prompt = (TextView) lock.findViewById(R.id.tvShow);
	}

	/**
	 * The lookup in the preferences only needs the login name, so the other `User` fields are left
	 * unset.
	 */
	private static User zhangwei() {
		User user = new User();
		user.setLoginName("zhangwei");
		return user;
	}
}
