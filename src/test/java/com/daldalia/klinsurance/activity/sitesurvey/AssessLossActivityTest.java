package com.daldalia.klinsurance.activity.sitesurvey;

import static com.daldalia.klinsurance.activity.sitesurvey.LossItemTreeSelectActivityTest.text;
import static com.daldalia.klinsurance.activity.sitesurvey.LossItemTreeSelectActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.project.ChoiceProjectActivity;
import com.daldalia.klinsurance.activity.sync.service.SyncService;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemDict;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/** Assessing a place: its list of items, and the item form it opens. */
@RunWith(RobolectricTestRunner.class)
public class AssessLossActivityTest {
	private CompanyServer server;

	@Before
	public void syncTheDictionary() throws Exception {
		server = CompanyServer.start();
		AppRun.logIn("zhangwei", "123456");
		SyncService.sync(RuntimeEnvironment.getApplication(), "u1001", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** An item of place L1, stored as AddLossItemActivity stores it. */
	private static void item(String id, String name, BigDecimal number, long time) {
		LossItem item = new LossItem();
		item.setLossItemId(id);
		item.setLossId("L1");
		item.setLossItemName(name);
		item.setLossNumber(number);
		item.setPrice(new BigDecimal("80"));
		item.setCreateTime(new Date(time));
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), item);
	}

	private static String cell(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void placeShowsItsItemsAndLeadsToAddingEditingAndTheProjects() throws Exception {
		Loss loss = new Loss();
		loss.setLossId("L1");
		loss.setProjectId("p1001");
		loss.setPlace("一号车间");
		loss.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), loss);
		item("I1", "墙面", new BigDecimal("12.5"), 1000);
		item("I2", "电机", null, 2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteSurveyPositionActivity.class);
		intent.putExtra("projectId", "p1001");
		SiteSurveyPositionActivity places = AppRun.open(SiteSurveyPositionActivity.class, intent);
		((ListView) places.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		AssessLossActivity assess = (AssessLossActivity) AppRun.nextScreen(2000);
		assertEquals("当前地点：一号车间", text(assess, R.id.placeName));
		ListView list = (ListView) assess.findViewById(R.id.listView);
		assertEquals(2, list.getChildCount());
		assertEquals(Arrays.asList("电机", "暂未计算", "墙面", "12.5", "80"), Arrays.asList(cell(list, 0, R.id.lossDetile),
				cell(list, 0, R.id.lossCount), cell(list, 1, R.id.lossDetile), cell(list, 1, R.id.lossCount), cell(list, 1, R.id.lossPrice)));

		assess.findViewById(R.id.btnAdd).performClick();
		Activity add = AppRun.nextScreen(2000);
		assertTrue(add instanceof AddLossItemActivity);
		assertEquals(Arrays.asList("p1001", "L1"), Arrays.asList(add.getIntent().getStringExtra("projectId"), add.getIntent().getStringExtra("lossId")));
		list.performItemClick(null, 1, 1);
		Activity edit = AppRun.nextScreen(2000);
		assertEquals("I1", edit.getIntent().getStringExtra("lossItemId"));
		assertNull(edit.getIntent().getStringExtra("lossId"));
		assertEquals("墙面", text(edit, R.id.lossItemDetile));

		assess.findViewById(R.id.btnPro).performClick();
		Activity projects = AppRun.nextScreen(2000);
		assertTrue(projects instanceof ChoiceProjectActivity);
		assertEquals("1", projects.getIntent().getStringExtra("type"));
		assertTrue(assess.isFinishing() && places.isFinishing());
	}

	private static AddLossItemActivity open(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLossItemActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return AppRun.open(AddLossItemActivity.class, intent);
	}

	/** Picks the entry through the tree screen, tapping the rows with these labels. */
	private static void pick(AddLossItemActivity item, String... labels) throws Exception {
		item.findViewById(R.id.addLoss).performClick();
		Intent request = shadowOf(item).getNextStartedActivityForResult().intent;
		LossItemTreeSelectActivity tree = AppRun.open(LossItemTreeSelectActivity.class, request);
		LossItemTreeSelectActivityTest.tap(tree, labels);
		AppRun.giveResult(item, request, tree);
	}

	private static LossItem stored() {
		return HaiTaoDBService.singleLoadBySQL(RuntimeEnvironment.getApplication(), LossItem.class, "select * from Loss_Item");
	}

	@Test
	public void areaEntryComputesTheQuantityFromLengthAndWidth() throws Exception {
		AddLossItemActivity item = open("projectId", "p1001", "lossId", "L1");
		pick(item, "建筑物", "地面");
		assertEquals("地面", text(item, R.id.lossItemDetile));
		assertEquals(View.VISIBLE, item.findViewById(R.id.r_width).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.r_hight).getVisibility());
		type(item, R.id.lossItemLength, "2.5");
		type(item, R.id.lossItemWidth, "4");
		type(item, R.id.lossItemPrice, "85");
		type(item, R.id.discribEdit, "地砖开裂");
		item.findViewById(R.id.btnSave).performClick();
		assertTrue(item.isFinishing());
		LossItem saved = stored();
		assertEquals(0, new BigDecimal("10").compareTo(saved.getLossNumber()));
		assertEquals(0, new BigDecimal("85").compareTo(saved.getPrice()));
		assertEquals(Arrays.asList("L1", "地面", "3"), Arrays.asList(saved.getLossId(), saved.getLossItemName(), saved.getLossItemNO()));
		assertEquals("地砖开裂", HaiTaoDBService.singleLoadBySQL(item, LocalMessage.class,
				"select * from Local_Message where type='2'").getValues1());
	}

	@Test
	public void quantityFollowsTheEntrysUnitAndEditingKeepsEmptiedValues() throws Exception {
		AddLossItemActivity item = open("projectId", "p1001", "lossId", "L1");
		item.findViewById(R.id.btnSave).performClick();
		assertEquals(item.getString(R.string.ed_loss_item), ShadowToast.getTextOfLatestToast());
		assertFalse(item.isFinishing());
		pick(item, "存货", "木材");
		assertEquals(View.VISIBLE, item.findViewById(R.id.r_hight).getVisibility());
		type(item, R.id.lossItemLength, "1.005");
		type(item, R.id.lossItemWidth, "2");
		type(item, R.id.lossItemHeight, "3");
		assertEquals("6.06", text(item, R.id.lossItemNumber));
		type(item, R.id.lossItemHeight, "");
		assertEquals("", text(item, R.id.lossItemNumber));
		pick(item, "管线", "电缆");
		assertEquals(View.GONE, item.findViewById(R.id.r_width).getVisibility());
		assertEquals("m", text(item, R.id.numeraireMsg));
		type(item, R.id.lossItemLength, "12.5");
		assertEquals("12.5", text(item, R.id.lossItemNumber));
		pick(item, "机器设备", "电机");
		assertEquals(View.GONE, item.findViewById(R.id.r_length).getVisibility());
		type(item, R.id.lossItemNumber, "3");
		type(item, R.id.lossItemPrice, "1500");
		item.findViewById(R.id.btnSave).performClick();

		LossItem saved = stored();
		AddLossItemActivity edit = open("lossItemId", saved.getLossItemId());
		assertEquals("电机", text(edit, R.id.lossItemDetile));
		assertEquals("3", text(edit, R.id.lossItemNumber));
		type(edit, R.id.lossItemPrice, "");
		type(edit, R.id.lossItemNumber, "4");
		edit.findViewById(R.id.btnSave).performClick();
		LossItem edited = stored();
		assertEquals(0, new BigDecimal("4").compareTo(edited.getLossNumber()));
		assertEquals(0, new BigDecimal("1500").compareTo(edited.getPrice()));
		assertEquals(Arrays.asList("L1", saved.getCreateTime()), Arrays.asList(edited.getLossId(), edited.getCreateTime()));
		assertEquals(1, HaiTaoDBService.list(item, LocalMessage.class, "select * from Local_Message where type='2'").size());
	}

	@Test
	public void anEntryThatDoesNotComputeKeepsTheTypedQuantityAndAStrayPointIsNotSaved() throws Exception {
		LossItemDict glass = new LossItemDict(); // as AddLossItemDictActivity stores an entry marked 不计算
		glass.setLossItemDictId(13);
		glass.setLossItemDictPid(1);
		glass.setName("玻璃");
		glass.setNumeraire("2");
		glass.setNumeraireMsg("㎡");
		glass.setFlag("0");
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), glass);
		AddLossItemActivity item = open("projectId", "p1001", "lossId", "L1");
		pick(item, "建筑物", "地面");
		pick(item, "建筑物", "玻璃");
		type(item, R.id.lossItemNumber, "3");
		type(item, R.id.lossItemLength, "2");
		type(item, R.id.lossItemWidth, "4");
		assertEquals("3", text(item, R.id.lossItemNumber));
		type(item, R.id.lossItemPrice, ".");
		item.findViewById(R.id.btnSave).performClick();
		assertEquals("请正确输入长宽高、数量和单价", ShadowToast.getTextOfLatestToast());
		assertFalse(item.isFinishing());
		assertNull(stored());
	}

	@Test
	public void switchingProjectWorksWhenThePlacesScreenWasNotCreated() throws Exception {
		SiteSurveyPositionActivity.instance = null; // as after the app is restored on this screen
		AssessLossActivity assess = AppRun.open(AssessLossActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AssessLossActivity.class).putExtra("projectId", "p1001").putExtra("lossId", "L1"));
		assess.findViewById(R.id.btnPro).performClick();
		assertTrue(AppRun.nextScreen(2000) instanceof ChoiceProjectActivity);
		assertTrue(assess.isFinishing());
	}
}
