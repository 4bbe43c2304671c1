/*
 * Tests LocalMessageActivity, the history picker that other screens start for a result to refill a
 * field with a text saved earlier. Each test writes LocalMessage rows straight into the database
 * with backdated create times, opens a calling screen, presses its history button and opens the
 * picker from the captured intent. A tapped row or Back sets the picker's result, which is handed
 * back to the caller with receiveResult. The checks cover newest-first order, filtering by the
 * type the caller asks for, the ten-row cap, and that Back leaves the field as it was.
 */
package com.daldalia.klinsurance.activity.localMessgae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;
import com.daldalia.klinsurance.activity.sitesurvey.AddLossItemActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LocalMessageActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Remembers a text as the screens do when they save it, the given minutes ago. */
	private void remember(String type, String text, int minutesAgo) {
		LocalMessage ms = new LocalMessage();
		// The 60000L literal makes the product a long, so large minute counts cannot overflow int;
		// 20 minutes ago is 1,200,000 ms before now. The create time decides the order rows show
		// in.
		ms.setCreateTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		// Each row gets a fresh UUID, so repeated calls add rows instead of replacing one.
		ms.setLocalMessageId(HaiTaoCommonStrTools.createUUID(false));
		ms.setType(type);
		ms.setValues1(text);
		HaiTaoDBService.saveOrUpdate(app, ms);
	}

	/** Presses the caller's history button and opens the history screen it asks for. */
	private static LocalMessageActivity history(Activity caller, int button) {
		caller.findViewById(button).performClick();
		// The caller must have started the picker for a result with request code 1990; the
		// captured intent is reused to open the picker so it sees the caller's extras.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(1990, asked.requestCode);
		return AppRun.open(LocalMessageActivity.class, asked.intent);
	}

	private static ListView rows(LocalMessageActivity screen) {
		// Idling 50 ms lets the adapter's posted work run and the list lay out before its child
		// views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return (ListView) screen.findViewById(R.id.listView);
	}

	private static String text(ListView rows, int row) {
		// getChildAt counts laid-out children, so row means the on-screen position, not an adapter
		// index.
		return ((TextView) rows.getChildAt(row).findViewById(R.id.acciName)).getText().toString();
	}

	/** Taps a row and hands the screen's result back to the caller. */
	private static void pick(Activity caller, LocalMessageActivity screen, int row) {
		ListView list = rows(screen);
		// Position and id are both set to row; the picker must finish itself on a tap, as the
		// assertion requires.
		list.performItemClick(list.getChildAt(row), row, row);
		assertTrue(screen.isFinishing());
		// The picker's own intent serves as the request, matching the one it was opened with.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aTappedRemarkReturnsToTheLossItemsRemarkField() throws Exception {
		// Two type "2" texts at 20 and 5 minutes old: newest first puts the 5-minute one at row 0,
		// so picking row 1 must return the older one.
		remember("2", "墙面渗水，需重新粉刷", 20);
		remember("2", "设备外壳变形", 5);
		AddLossItemActivity item = AppRun.open(AddLossItemActivity.class,
				new Intent(app, AddLossItemActivity.class).putExtra("projectId", "p1001").putExtra("lossId", "l1"));
		LocalMessageActivity screen = history(item, R.id.text8);
		assertEquals("设备外壳变形", text(rows(screen), 0));
		pick(item, screen, 1);
		assertEquals("墙面渗水，需重新粉刷", ((EditText) item.findViewById(R.id.discribEdit)).getText().toString());
	}

	@Test
	public void onlyTheTenNewestOfTheAskedTypeShowAndBackReturnsNothing() throws Exception {
		// Twelve type "3" texts at 99 down to 88 minutes ago; i = 12 is newest and lands at row 0,
		// and the cap of ten drops i = 1 and i = 2.
		for (int i = 1; i <= 12; i++) {
			remember("3", "联系人" + i, 100 - i);
		}
		// These two rows are newer than all twelve but of other types, so they must not push any
		// type "3" row out.
		remember("2", "设备外壳变形", 1);
		remember("1", "1号仓库", 1);
		CreatSimReportAcitivty report = AppRun.open(CreatSimReportAcitivty.class,
				new Intent(app, CreatSimReportAcitivty.class).putExtra("projectId", "p1001"));
		LocalMessageActivity screen = history(report, R.id.AddlocalMessage);
		ListView list = rows(screen);
		assertEquals(10, list.getCount());
		assertEquals("联系人12", text(list, 0));
		pick(report, screen, 0);
		EditText linkMan = (EditText) report.findViewById(R.id.linkManEdit);
		assertEquals("联系人12", linkMan.getText().toString());

		// A second visit ended with Back must give RESULT_CANCELED and keep the text picked the
		// first time.
		screen = history(report, R.id.AddlocalMessage);
		screen.findViewById(R.id.btnBack).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		shadowOf(report).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("联系人12", linkMan.getText().toString());
	}
}
