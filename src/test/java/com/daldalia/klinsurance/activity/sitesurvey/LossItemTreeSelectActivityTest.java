/*
 * Exercises the loss-item dictionary tree picker and the form that adds a dictionary entry,
 * against a local CompanyServer started before each test and a dictionary pulled in by
 * SyncService.sync for user u1001. Small static helpers read the tree's visible rows as labels,
 * tap rows by label, and fill or read form fields, so each test reads as a sequence of screen
 * actions. The tests cover expanding and collapsing branches and returning a leaf, adding an entry
 * whose parent is picked in a second picker launched for a result, and the form's validation and
 * failed-save paths.
 */
package com.daldalia.klinsurance.activity.sitesurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.ui.tree.bean.Node;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The dictionary tree picker, and adding an entry to the dictionary from it. */
@RunWith(RobolectricTestRunner.class)
public class LossItemTreeSelectActivityTest {
	/**
	 * Started in setup and stopped in teardown; the add test reads what the app posted to it
	 * through received().
	 */
	private CompanyServer server;

	@Before
	public void syncTheDictionary() throws Exception {
		// The server is started before the login and the sync, which both talk to it.
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
		// Loads the dictionary that every assertion below relies on, such as the twelve stored
		// entries the tests count.
		SyncService.sync(RuntimeEnvironment.getApplication(), "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The labels of the tree's visible rows, top to bottom. */
	static List<String> labels(Activity tree) {
		ListView list = (ListView) tree.findViewById(R.id.id_tree);
		List<String> labels = new ArrayList<String>();
		// Reads through the adapter rather than child views, so the count covers every row the
		// tree currently exposes; collapsed children are not in the adapter, which is why the
		// count changes as branches open and close.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((Node) list.getAdapter().getItem(i)).getName());
		}
		return labels;
	}

	/** Taps the visible rows with these labels in turn. */
	static void tap(Activity tree, String... labels) {
		for (String label : labels) {
			// The index is looked up again before each tap, because expanding a branch inserts its
			// children and shifts every row below it; indexOf gives -1 for a label that is not
			// currently shown.
			int row = labels(tree).indexOf(label);
			((ListView) tree.findViewById(R.id.id_tree)).performItemClick(null, row, row);
		}
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens one of the entry form's choice dialogs, ticks a row and confirms. */
	private static void choose(Activity form, int field, int row) {
		form.findViewById(field).performClick();
		// Relies on the field's dialog being the most recent one opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.alertListView)).performItemClick(null, row, row);
		// Ticking a row is followed by btSure; the field text is checked only after this
		// confirmation, as with the flag assertion.
		dialog.findViewById(R.id.btSure).performClick();
	}

	private static String toastOnSave(Activity form) {
		form.findViewById(R.id.btnSave).performClick();
		// This is the latest toast overall, so each save in the validation test must raise a new
		// message for the check to mean anything.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void branchesOpenAndCloseByTappingAndALeafIsReturned() throws Exception {
		LossItemTreeSelectActivity tree = AppRun.open(LossItemTreeSelectActivity.class);
		assertEquals(View.VISIBLE, tree.findViewById(R.id.btnAdd).getVisibility());
		// At first only the four top-level branches are shown.
		assertEquals(Arrays.asList("建筑物", "机器设备", "存货", "管线"), labels(tree));
		tap(tree, "存货");
		// Tapping a branch inserts its children just below it: 存货 gains 钢材 and 木材, which pushes 管线
		// to the end.
		assertEquals(Arrays.asList("建筑物", "机器设备", "存货", "钢材", "木材", "管线"), labels(tree));
		// A second tap on the same branch collapses it back to the four roots, and tapping a
		// branch does not finish the picker.
		tap(tree, "存货");
		assertEquals(4, labels(tree).size());
		assertFalse(tree.isFinishing());
		// Tapping a leaf finishes the picker with RESULT_OK, putting the leaf's id under the key
		// resultCod and its name under resultName, here 4 and 吊顶.
		tap(tree, "建筑物", "吊顶");
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals("4", shadowOf(tree).getResultIntent().getStringExtra("resultCod"));
		assertEquals("吊顶", shadowOf(tree).getResultIntent().getStringExtra("resultName"));
	}

	@Test
	public void addedEntryIsStoredWithTheServersIdAndShownInTheTree() throws Exception {
		// Built through a controller so the test can pause and later resume this tree and see the
		// new entry appear.
		ActivityController<LossItemTreeSelectActivity> tree = Robolectric.buildActivity(LossItemTreeSelectActivity.class).setup();
		tree.get().findViewById(R.id.btnAdd).performClick();
		AddLossItemDictActivity form = (AddLossItemDictActivity) AppRun.nextScreen(2000);
		tree.pause();
		form.findViewById(R.id.pname).performClick();
		// The parent field starts a picker for a result; its intent is replayed to open a second
		// picker directly.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		LossItemTreeSelectActivity parents = AppRun.open(LossItemTreeSelectActivity.class, request);
		// Opened with the form's request, the picker hides the add button and shows 12 rows
		// instead of the 4 roots.
		assertEquals(View.GONE, parents.findViewById(R.id.btnAdd).getVisibility());
		assertEquals(12, labels(parents).size());
		tap(parents, "管线");
		// Delivers the picker's result to the form, which then shows the chosen parent's name.
		AppRun.giveResult(form, request, parents);
		assertEquals("管线", text(form, R.id.pname));
		type(form, R.id.name, "光缆");
		type(form, R.id.price_unit, "元/米");
		// Row 6 of the pricing-unit dialog reveals the free-text unit field that is typed into
		// next.
		choose(form, R.id.numeraire, 6);
		type(form, R.id.numeraireCodeEditText, "芯·米");
		// Row 1 of the flag dialog reads 不计算 on the form and is sent as flag "0".
		choose(form, R.id.flag, 1);
		assertEquals("不计算", text(form, R.id.flag));
		form.findViewById(R.id.btnSave).performClick();
		// The save runs asynchronously, so the test polls up to 5000 ms for the form to finish
		// before reading the toast.
		assertTrue(AppRun.until(5000, form::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// In the first lossItemDict record the server got, the parent 管线 travels as
		// lossItemDictPid 11, and pricing-unit row 6 as numeraire other with the typed text as
		// numeraireMsg.
		Map<String, Object> sent = server.received().get("lossItemDict").get(0);
		assertEquals(Arrays.asList("光缆", 11L, "other", "芯·米", "0"), Arrays.asList(sent.get("name"),
				sent.get("lossItemDictPid"), sent.get("numeraire"), sent.get("numeraireMsg"), sent.get("flag")));
		LossItemDict stored = HaiTaoDBService.singleLoadBySQL(form, LossItemDict.class, "select * from Loss_Item_Dict where name='光缆'");
		// The stored row has id 13, the id the test name attributes to the server.
		assertEquals(13, (int) stored.getLossItemDictId());
		// Once resumed, the original tree shows 光缆 under 管线 beside 电缆.
		tree.resume();
		tap(tree.get(), "管线");
		assertEquals(Arrays.asList("建筑物", "机器设备", "存货", "管线", "电缆", "光缆"), labels(tree.get()));
	}

	@Test
	public void missingFieldsAndAFailedCallKeepTheEntryFormOpen() throws Exception {
		AddLossItemDictActivity form = AppRun.open(AddLossItemDictActivity.class);
		// Each save stops at the first missing field, in this order: name, price unit, pricing
		// unit, then the free-text unit when row 6 is chosen.
		assertEquals("请填写名称", toastOnSave(form));
		type(form, R.id.name, "光缆");
		assertEquals("请填写单价单位", toastOnSave(form));
		type(form, R.id.price_unit, "元/米");
		assertEquals("请选择定价单位", toastOnSave(form));
		choose(form, R.id.numeraire, 6);
		assertEquals(View.VISIBLE, form.findViewById(R.id.r_numeraireCode).getVisibility());
		assertEquals("请输入定价单位", toastOnSave(form));
		// Switching to row 2 hides the free-text field again, so the next save passes validation.
		choose(form, R.id.numeraire, 2);
		assertEquals(View.GONE, form.findViewById(R.id.r_numeraireCode).getVisibility());
		// With the token set to expired, the save fails with the network error toast, the form
		// stays open and the dictionary keeps its 12 synced entries.
		MyApplication.getInstance().getSpUtil().setToken("expired");
		form.findViewById(R.id.btnSave).performClick();
		assertTrue(AppRun.until(5000, () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(form.isFinishing());
		assertEquals(12, HaiTaoDBService.list(form, LossItemDict.class).size());
	}
}
