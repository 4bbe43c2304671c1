/*
 * Tests the template management screen after setup logs in and syncs the user's templates and tags
 * from a local server. It covers narrowing the list by tag cells and by search text, and expanding
 * the tag grid when there are more than four tags. It also covers picker mode, where a tapped
 * template goes back to the simple report screen as its result. names reads template names in
 * adapter order, and tap clicks a grid cell through a freshly bound view.
 */
package com.daldalia.klinsurance.activity.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.activity.welcome.MainActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.TextTemplate;
import com.daldalia.klinsurance.model.TextTemplateTag;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagementActivityTest {
	private CompanyServer server;
	private Application app;

	@Before
	public void logInAndSync() throws Exception {
		server = CompanyServer.start();
		app = RuntimeEnvironment.getApplication();
		AppRun.logIn("zhangwei", "123456");
		SyncService.sync(app, "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String[] names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextTemplate) list.getAdapter().getItem(i)).getName();
		}
		return names;
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void browseNewestFirstNarrowedByTagsAndName() throws Exception {
		MainActivity main = AppRun.open(MainActivity.class);
		// The moban button on the main screen opens the management screen.
		main.findViewById(R.id.moban).performClick();
		Activity screen = AppRun.nextScreen(2000);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		EditText search = (EditText) screen.findViewById(R.id.searchEdit);
		// The two synced templates are listed newest first, under four tag cells.
		assertEquals("[水渍损失及后续工作, 火灾事故经过]", Arrays.toString(names(list)));
		assertEquals(4, grid.getAdapter().getCount());

		tap(grid, 1); // 损失情况
		assertEquals("[水渍损失及后续工作]", Arrays.toString(names(list)));
		tap(grid, 0); // and 事故经过
		// Selected tags must all match; no template carries both, so the list empties.
		assertEquals(0, list.getAdapter().getCount());
		// A second tap on cell 0 removes it, leaving only cell 1 selected.
		tap(grid, 0);
		search.setText("火灾");
		// Search text narrows within the tag filter, and the searched template lacks cell 1's tag.
		assertEquals(0, list.getAdapter().getCount());
		search.setText("");
		assertEquals("[水渍损失及后续工作]", Arrays.toString(names(list)));
		// Untapping cell 1 clears every tag, so both templates show again.
		tap(grid, 1);
		assertEquals(2, list.getAdapter().getCount());
		search.setText("火灾");
		assertEquals("[火灾事故经过]", Arrays.toString(names(list)));

		// With only four tags the arrow has nothing to expand, so it shows a toast instead.
		screen.findViewById(R.id.btnPullDown).performClick();
		assertEquals(app.getString(R.string.not_have_more_tags), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrowOpensAndClosesTheGridWhenThereAreMoreThanFourTags() throws Exception {
		// A fifth tag stored directly gives the grid more than four cells.
		TextTemplateTag tag = new TextTemplateTag();
		tag.setTextTemplateTagId("t1005");
		tag.setCode("05");
		tag.setName("施救措施");
		tag.setSynced(true);
		HaiTaoDBService.saveOrUpdate(app, tag);
		TemplateManagementActivity screen = AppRun.open(TemplateManagementActivity.class);
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		ImageView arrow = (ImageView) screen.findViewById(R.id.pullDownImg);
		// Collapsed, the grid shows four cells; the arrow expands it to all five and changes its
		// image, and a second tap collapses it and restores the dropdown drawable.
		assertEquals(4, grid.getAdapter().getCount());
		screen.findViewById(R.id.btnPullDown).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		assertTrue(arrow.getDrawable() instanceof BitmapDrawable);
		screen.findViewById(R.id.btnPullDown).performClick();
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(R.drawable.dropdown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTapInPickerModeFillsTheReportField() throws Exception {
		Intent start = new Intent(app, CreatSimReportAcitivty.class).putExtra("projectId", "p1001");
		CreatSimReportAcitivty report = AppRun.open(CreatSimReportAcitivty.class, start);
		report.findViewById(R.id.accidentDisribeAddBtn).performClick();
		// The report's add button starts the management screen for a result, and reusing that
		// intent opens the screen in picker mode.
		Intent picker = shadowOf(report).getNextStartedActivityForResult().intent;
		TemplateManagementActivity screen = AppRun.open(TemplateManagementActivity.class, picker);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Tapping position 1 picks a template and finishes the screen with result code 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(screen.isFinishing());
		assertEquals(3, shadowOf(screen).getResultCode());
		// Hands the result to the report as the system would, which fills the accident description
		// with the picked template's content.
		shadowOf(report).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("据被保险人介绍，事故当日厂房内电气线路短路起火，现场人员报警后由消防部门扑灭。",
				((EditText) report.findViewById(R.id.accidentDisribeEdit)).getText().toString());
	}
}
