/*
 * Drives the app from the launcher activity named in the manifest through each screen it starts
 * next, while a CompanyServer answers its network calls. Each loop turn saves a screenshot of the
 * current screen, prints where it went, and waits up to five seconds for the next started
 * activity. The loop ends when AppRun.nextScreen returns null, and the server is stopped in
 * finally even if a screen throws.
 */
package com.daldalia.klinsurance;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.daldalia.klinsurance.activity.welcome.GuidAcitivity;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the company-server stand-in on loopback, then the launcher activity of the
 * manifest; each screen that opens is printed and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CompanyServer server = CompanyServer.start();
		try {
			// The launch intent comes from the package manager, so the start screen follows the
			// manifest rather than a class named here.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity screen = AppRun.open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
					launch);
			for (int n = 1; screen != null; n++) {
				// n numbers the files in the order screens appear, so they sort by step, e.g. "1-"
				// then the first screen's simple class name.
				File png = AppRun.screenshot(screen, new File("target/screens", n + "-" + screen.getClass().getSimpleName() + ".png"));
				System.out.println("screen " + n + ": " + screen.getClass().getName() + " -> " + png);
				// The guide pager does not leave by itself: jump to its last page without
				// animation, idle so that page is laid out, then click the pager's last child to
				// move on.
				if (screen instanceof GuidAcitivity) {
					ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					AppRun.idle(100);
					pager.getChildAt(pager.getChildCount() - 1).performClick();
				}
				screen = AppRun.nextScreen(5000);
			}
		} finally {
			server.stop();
		}
	}
}
