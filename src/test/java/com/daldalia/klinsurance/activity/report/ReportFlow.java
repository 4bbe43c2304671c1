/*
 * Shared fixture for the report-screen tests. Before each test it starts CompanyServer, logs in
 * through AppRun and syncs user u1001's data into the database. After each test it stops the
 * server and clears the location and speech system properties tests may set. Helpers open screens
 * with extras, flatten the text of a view tree, and seed places, loss items, photos and briefings
 * the screens read. pick drives a screen started for a result and returns its result to the
 * caller. Subclasses inherit the Robolectric runner and the 360×640 dp screen.
 */
package com.daldalia.klinsurance.activity.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.SiteSurveyPositionAddActivity;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The simple-report screens against the server stand-in, as zhangwei, with the server's data synced. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class ReportFlow {
	/**
	 * Every helper scopes its data to this project; the synced data is expected to contain it.
	 */
	static final String PROJECT = "p1001";
	/**
	 * Subclasses may stop and restart the server; the After method stops whichever instance is
	 * current.
	 */
	CompanyServer server;

	@Before
	public void logInAndSync() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
		// The sync runs after login so the server's data is stored before any test opens a screen.
		SyncService.sync(app(), "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
		// These properties are global to the JVM, so clearing them keeps one test's values from
		// reaching the next.
		for (String p : new String[] { "baidu.location.latitude", "baidu.location.longitude", "baidu.location.address",
				"iflytek.speech.words" }) {
			System.clearProperty(p);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static <T> List<T> rows(Class<T> cls, String sql) {
		return HaiTaoDBService.list(app(), cls, sql);
	}

	/** Opens a screen with extras (name, value, ...). */
	static <T extends Activity> T open(Class<T> cls, Object... extras) {
		// Extras come as name/value pairs: an odd count throws ArrayIndexOutOfBoundsException, and
		// a value that is neither Boolean nor String throws ClassCastException.
		Intent intent = new Intent(app(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Boolean) {
				// Unboxing selects putExtra(String, boolean), so the screen can read it with
				// getBooleanExtra; for example, "isEdite", true.
				intent.putExtra((String) extras[i], (boolean) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return AppRun.open(cls, intent);
	}

	/** The texts a view shows, each followed by "|". */
	static String text(View view) {
		// Every TextView, which includes buttons and edit fields, contributes its text and a "|";
		// any other leaf contributes nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// Children are visited depth-first in layout order, so a row holding TextViews "a" and "b"
		// yields "a|b|".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Adds a survey place of PROJECT through SiteSurveyPositionAddActivity. */
	static Loss addPlace(String place) {
		SiteSurveyPositionAddActivity add = open(SiteSurveyPositionAddActivity.class, "projectId", PROJECT);
		((EditText) add.findViewById(R.id.locationEdit)).setText(place);
		add.findViewById(R.id.btnNextStep).performClick();
		// get(0) throws if the add screen stored no Loss with this place; if several match, the
		// first returned is used.
		return rows(Loss.class, "select * from Loss where place='" + place + "'").get(0);
	}

	/** A loss item of the place with one photo, stored as sitesurvey.AddLossItemActivity stores them. */
	static LossItem addItem(Loss loss, String name, String number, String price) throws Exception {
		LossItem item = new LossItem();
		item.setCreateTime(new Date());
		// Random ids let one test add several items without clashes.
		item.setLossItemId(HaiTaoCommonStrTools.createUUID(false));
		item.setLossId(loss.getLossId());
		item.setProjectId(PROJECT);
		item.setLossItemName(name);
		// The quantity and price are parsed from strings, so bad text throws
		// NumberFormatException.
		item.setLossNumber(new BigDecimal(number));
		item.setPrice(new BigDecimal(price));
		HaiTaoDBService.saveOrUpdate(app(), item);
		LossItemImage image = new LossItemImage();
		image.setImgId(HaiTaoCommonStrTools.createUUID(false));
		image.setLossItemId(item.getLossItemId());
		// The photo file is named after the item, so two items with the same name share, and
		// overwrite, one file.
		image.setOriginalImage(photo(name + ".jpg").getPath());
		image.setImage(image.getOriginalImage());
		image.setImageOrder(1);
		image.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(app(), image);
		return item;
	}

	/** A picture in the phone's camera folder. */
	static File photo(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		// mkdirs creates the camera folder on first use; the stream then replaces any earlier file
		// of that name.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 40×30 bitmap is written as JPEG at quality 90.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * A custom interface rather than Consumer, so the lambda may throw checked exceptions.
	 */
	interface Use<T> {
		void on(T screen) throws Exception;
	}

	/** Opens the screen the caller started for a result, lets the user use it, hands its result back. */
	static <T extends Activity> void pick(Activity caller, Class<T> cls, Use<T> use) throws Exception {
		// If the caller started nothing for a result, this is null and reading its intent throws.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// The same start is also queued on the application; it is removed only if it matches, so
		// later application-level checks in the test do not see it.
		Intent last = shadowOf(app()).peekNextStartedActivity();
		if (last != null && last.filterEquals(started.intent)) {
			shadowOf(app()).getNextStartedActivity();
		}
		T screen = AppRun.open(cls, started.intent);
		use.on(screen);
		// The wait result is ignored: a screen that never finishes still returns whatever result
		// code and data it has set.
		AppRun.until(3000, screen::isFinishing);
		shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Idling lets the caller process the result before the test continues.
		AppRun.idle(50);
	}

	/** Taps the first row of the list that shows the words. */
	static void tapRow(ListView list, String words) throws Exception {
		// The wait covers lists that fill later; if none appear within 3 seconds, the loop finds
		// no row and the test fails.
		AppRun.until(3000, () -> list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(words)) {
				// Child indexes count from the first visible row, so the adapter position adds
				// getFirstVisiblePosition: child 1 with row 3 first on screen is position 4.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row with " + words);
	}

	static void tapRow(Activity screen, String words) throws Exception {
		tapRow((ListView) screen.findViewById(R.id.listView), words);
	}

	/** Step 2 of a new briefing of PROJECT, reached through step 1. */
	static CreatSimReport2Activity step2() throws Exception {
		// Step 1's next button starts step 2; nextScreen waits up to 2 seconds for that screen.
		open(CreatSimReportAcitivty.class, "projectId", PROJECT).findViewById(R.id.btnNextStep).performClick();
		return (CreatSimReport2Activity) AppRun.nextScreen(2000);
	}

	/** Ticks a place for the briefing in step 2 through SurveyPositionActivity. */
	static void choose(CreatSimReport2Activity step2, String place) throws Exception {
		step2.findViewById(R.id.btnAdd).performClick();
		// The place is ticked in the position list and confirmed, and the chosen place is returned
		// to step 2.
		pick(step2, SurveyPositionActivity.class, p -> {
			tapRow(p, place);
			p.findViewById(R.id.btnSure).performClick();
		});
	}

	/** A briefing of PROJECT saved as step 1 saves it. */
	static Briefing briefing(Date createTime) {
		Briefing b = new Briefing();
		b.setBriefingId(HaiTaoCommonStrTools.createUUID(false));
		b.setCreateTime(createTime);
		// The number is the creation time down to the millisecond as 17 digits, so two briefings
		// made in the same millisecond would share it.
		b.setBriefingNo(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(createTime));
		b.setUserId("u1001");
		b.setProjectId(PROJECT);
		HaiTaoDBService.saveOrUpdate(app(), b);
		return b;
	}

	static Briefing load(String briefingId) {
		return HaiTaoDBService.load(app(), Briefing.class, new Briefing(), briefingId);
	}
}
