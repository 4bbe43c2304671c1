/*
 * Tests the template edit screen, opened from the management list or directly, against a local
 * server. Setup logs in and runs a full sync so the user's templates and tags are already stored.
 * The tap helper clicks grid cells through freshly bound views, toggling tags into the tag field,
 * and save clicks Save and waits until the screen finishes. Each test then checks the stored row,
 * its synced flag, and the request the server received, which sent finds by template id. A
 * template saved while offline stays unsynced until a later full sync sends it.
 */
package com.daldalia.klinsurance.activity.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.activity.template.entity.GridItemInfo;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.TextTemplate;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddTemplateActivityTest {
	private CompanyServer server;
	private Application app;

	@Before
	public void logInAndSync() throws Exception {
		server = CompanyServer.start();
		app = RuntimeEnvironment.getApplication();
		AppRun.logIn("zhangwei", "123456");
		// A full sync fills the database with the user's templates and tags before any screen
		// opens.
		SyncService.sync(app, "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void tap(AddTemplateActivity add, int... cells) {
		GridView grid = (GridView) add.findViewById(R.id.gridView);
		for (int cell : cells) {
			// Binding a fresh view for each cell lets the click reach the adapter's item handler
			// even though the grid has not been laid out.
			grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		}
	}

	private static void fill(AddTemplateActivity add, int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	private static String text(AddTemplateActivity add, int id) {
		return ((EditText) add.findViewById(id)).getText().toString();
	}

	private TextTemplate stored(String id) {
		return HaiTaoDBService.load(app, TextTemplate.class, new TextTemplate(), id);
	}

	private Map<String, Object> sent(String id) {
		List<Map<String, Object>> all = server.received().get("textTemplate");
		// Returns the first request for that id, or null when none was sent; a missing request
		// list counts as none sent.
		for (int i = 0; all != null && i < all.size(); i++) {
			if (all.get(i).get("textTemplateId").equals(id)) {
				return all.get(i);
			}
		}
		return null;
	}

	private void save(final AddTemplateActivity add) throws Exception {
		add.findViewById(R.id.btnSave).performClick();
		// Save counts as done only once the screen is finishing, with up to five seconds allowed.
		assertTrue(AppRun.until(5000, () -> add.isFinishing()));
	}

	private static TextTemplate top(TemplateManagementActivity manage) {
		// Position 0 is the newest template, since the list is ordered newest first.
		return (TextTemplate) ((ListView) manage.findViewById(R.id.listView)).getAdapter().getItem(0);
	}

	@Test
	public void addSavesSendsAndMarksTheTemplateSynced() throws Exception {
		ActivityController<TemplateManagementActivity> manage = Robolectric.buildActivity(TemplateManagementActivity.class).setup();
		manage.get().findViewById(R.id.btnAdd).performClick();
		AddTemplateActivity add = (AddTemplateActivity) AppRun.nextScreen(2000);
		fill(add, R.id.templateNameEdit, "仓库进水");
		fill(add, R.id.templateDetilEdit, "暴雨导致仓库进水，底层货物受潮。");
		// Tag names join with a comma in tap order; cells 0 and 2 are stored and sent as the codes
		// 01,03.
		tap(add, 0, 2);
		assertEquals("事故经过,下一步工作", text(add, R.id.templateTagEdit));
		((CheckBox) add.findViewById(R.id.is_shared)).setChecked(true);
		save(add);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the management screen makes its list show the saved template.
		manage.pause().resume();
		TextTemplate saved = top(manage.get());
		assertEquals("仓库进水", saved.getName());
		assertEquals("01,03", saved.getTags());
		assertTrue(stored(saved.getTextTemplateId()).isSynced());
		Map<String, Object> sent = sent(saved.getTextTemplateId());
		assertEquals("暴雨导致仓库进水，底层货物受潮。", sent.get("content"));
		assertEquals("01,03", sent.get("tags"));
		assertEquals(true, sent.get("isShared"));
	}

	@Test
	public void editOpensTheTemplateFilledAndSendsTheUpdate() throws Exception {
		ActivityController<TemplateManagementActivity> manage = Robolectric.buildActivity(TemplateManagementActivity.class).setup();
		((ListView) manage.get().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		AddTemplateActivity edit = (AddTemplateActivity) AppRun.nextScreen(2000);
		assertEquals("火灾事故经过", text(edit, R.id.templateNameEdit));
		assertEquals("事故经过", text(edit, R.id.templateTagEdit));
		GridView grid = (GridView) edit.findViewById(R.id.gridView);
		assertTrue(((GridItemInfo) grid.getAdapter().getItem(0)).isSelected());
		assertFalse(((GridItemInfo) grid.getAdapter().getItem(3)).isSelected());
		fill(edit, R.id.templateDetilEdit, "厂房内电气线路短路起火，消防部门扑灭。");
		// Adding cell 3 appends its tag name, so the codes become 01,04.
		tap(edit, 3);
		assertEquals("事故经过,责任认定", text(edit, R.id.templateTagEdit));
		save(edit);

		manage.pause().resume();
		// Editing keeps the count at two, and the edited template moves to the top of the list.
		assertEquals(2, ((ListView) manage.get().findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("tt1001", top(manage.get()).getTextTemplateId());
		assertTrue(stored("tt1001").isSynced());
		assertEquals("厂房内电气线路短路起火，消防部门扑灭。", sent("tt1001").get("content"));
		assertEquals("01,04", sent("tt1001").get("tags"));
		assertEquals(true, sent("tt1001").get("isShared"));
	}

	@Test
	public void anEmptyNameContentOrTagIsRefusedAndNothingIsStored() throws Exception {
		AddTemplateActivity add = AppRun.open(AddTemplateActivity.class);
		add.findViewById(R.id.btnSave).performClick();
		// Save checks the name, then the content, then the tags; each missing field shows its own
		// toast and nothing is saved.
		assertEquals(app.getString(R.string.please_input_template_name), ShadowToast.getTextOfLatestToast());
		fill(add, R.id.templateNameEdit, "仓库进水");
		add.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.please_input_template_detile), ShadowToast.getTextOfLatestToast());
		fill(add, R.id.templateDetilEdit, "底层货物受潮。");
		add.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.please_choice_template_tag), ShadowToast.getTextOfLatestToast());
		tap(add, 1, 1); // a second tap takes the tag off again
		assertEquals("", text(add, R.id.templateTagEdit));
		add.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.please_choice_template_tag), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Only the two templates from the sync remain, and no template request was sent.
		assertEquals(2, HaiTaoDBService.list(app, TextTemplate.class).size());
		assertNull(server.received().get("textTemplate"));
	}

	@Test
	public void aTemplateTheServerLacksStaysUnsyncedUntilTheNextSync() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Clearing the active network makes the screen see no connection; the saved network info
		// is restored further down.
		shadowOf(cm).setActiveNetworkInfo(null);
		AddTemplateActivity add = AppRun.open(AddTemplateActivity.class);
		fill(add, R.id.templateNameEdit, "仓库进水");
		fill(add, R.id.templateDetilEdit, "底层货物受潮。");
		tap(add, 1);
		save(add);
		// Offline, the template is still stored locally with is_synced 0, and the network error
		// toast is shown.
		assertEquals(app.getString(R.string.net_erro), ShadowToast.getTextOfLatestToast());
		List<TextTemplate> local = HaiTaoDBService.list(app, TextTemplate.class, "select * from text_template where is_synced = 0");
		assertEquals(1, local.size());
		String id = local.get(0).getTextTemplateId();

		shadowOf(cm).setActiveNetworkInfo(online);
		AddTemplateActivity edit = AppRun.open(AddTemplateActivity.class,
				new Intent(app, AddTemplateActivity.class).putExtra("needChange", true).putExtra("whatTemplate", id));
		// The tag field is rebuilt from the stored code, showing cell 1's tag name.
		assertEquals("损失情况", text(edit, R.id.templateTagEdit));
		fill(edit, R.id.templateDetilEdit, "底层货物受潮，需清点。");
		save(edit);
		assertFalse(stored(id).isSynced()); // the server has nothing to update
		assertNull(sent(id));

		// The full sync uploads the unsynced template with its edited content and marks it synced;
		// three templates are stored, the two from the first sync plus this one.
		SyncService.sync(app, "u1001", null);
		assertEquals("底层货物受潮，需清点。", sent(id).get("content"));
		assertTrue(stored(id).isSynced());
		assertEquals(3, HaiTaoDBService.list(app, TextTemplate.class).size());
	}
}
