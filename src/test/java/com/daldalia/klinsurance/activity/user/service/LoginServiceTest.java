/*
 * Calls `LoginService.Login` directly against the fake server, with the password already
 * Base64-encoded as the app sends it. A success carries the user with id, login name and token; a
 * refusal has `isSuccess` false and the server's message in `getErrorMsg`.
 */
package com.daldalia.klinsurance.activity.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.model.User;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kobjects.base64.Base64;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
	private CompanyServer server;

	@Before
	public void startServer() throws Exception {
		server = CompanyServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginAnswersTheUserWithATokenOrTheServersMessage() throws Exception {
		// `Login` expects the password already encoded, so the test encodes its UTF-8 bytes before
		// the call.
		DataBean<User> ok = new LoginService().Login(RuntimeEnvironment.getApplication(), "zhangwei",
				Base64.encode("123456".getBytes("utf-8")));
		assertTrue(ok.isSuccess());
		User user = ok.getData();
		assertEquals("u1001", user.getUserId());
		assertEquals("zhangwei", user.getLoginName());
		assertNotNull(user.getUserToken());

		// Same user with another password: the call still returns a `DataBean` rather than
		// throwing.
		DataBean<User> refused = new LoginService().Login(RuntimeEnvironment.getApplication(), "zhangwei",
				Base64.encode("wrong".getBytes("utf-8")));
		assertFalse(refused.isSuccess());
		assertEquals("用户名或密码错误", refused.getErrorMsg());
	}
}
