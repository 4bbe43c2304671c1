/*
 * Tests of SearchContactActivity, the person picker the report forms open, and of
 * ImportContactsActivity, which lists phone contacts. Each test starts CompanyServer and syncs
 * through CreatReportActivityTest.syncAs; afterwards it stops the server and clears
 * DeviceContacts. The picker's type extra chooses customers (1) or users (2, 3), and the result
 * code goes with type and clickId. Rows are read as initial plus name, and picks as the JSON in
 * the "data" extra. Further tests cover search filtering, dragging right after typing, the letter
 * side bar, comparator ties and contact import.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.entity.ImportPersonInfo;
import com.daldalia.klinsurance.activity.report.util.PinyinComparator4Customer;
import com.daldalia.klinsurance.activity.report.util.PinyinComparator4User;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Customer;
import com.daldalia.klinsurance.model.User;

import companyserver.CompanyServer;
import devicecontacts.DeviceContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Choosing a person (SearchContactActivity) and importing phone contacts (ImportContactsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchContactActivityTest {
	private CompanyServer server;

	@Before
	public void logInAndSync() throws Exception {
		server = CompanyServer.start();
		CreatReportActivityTest.syncAs("zhangwei", "123456");
	}

	@After
	public void stop() {
		server.stop();
		// Contacts are cleared so one test's phone contacts never appear in another.
		DeviceContacts.clear();
	}

	/** The picker as the report forms open it. */
	private static SearchContactActivity picker(int type, int clickId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class)
				.putExtra("type", type).putExtra("clickId", clickId).putExtra("headText", "委托人");
		SearchContactActivity picker = AppRun.open(SearchContactActivity.class, intent);
		// The list may fill after the screen opens, so the picker is returned only once the
		// adapter has rows or 3 seconds pass.
		AppRun.until(3000, () -> list(picker).getAdapter().getCount() > 0);
		return picker;
	}

	private static ListView list(android.app.Activity a) {
		return a.findViewById(R.id.listView);
	}

	private static String row(ListView list, int i) {
		View row = list.getChildAt(i);
		TextView letter = row.findViewById(R.id.catalog);
		// The initial is shown only on the first row of each letter group: the first C customer
		// reads "C name", the second just "name".
		return (letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + ((TextView) row.findViewById(R.id.personName)).getText();
	}

	/** Taps a row; returns the result code and the returned data. */
	private static String tap(SearchContactActivity picker, int row) {
		shadowOf(list(picker)).performItemClick(row);
		ShadowActivity s = shadowOf(picker);
		// Result code and returned data are joined with a space; this throws if the tap set no
		// result intent.
		return s.getResultCode() + " " + s.getResultIntent().getStringExtra("data");
	}

	@Test
	public void pickerSortsByInitialNarrowsByNameAndReturnsThePerson() throws Exception {
		Customer more = new Customer(); // a second C customer, as the sync stores it
		more.setCustomerId("c9001");
		more.setName("华兴电子有限公司");
		more.setLinkMan("程伟");
		more.setLinkPhone("021-50000009");
		// Pinyin "c" places it in group C, right after the synced C customer, so it shows without
		// its own initial.
		more.setLinkManPinyin("c");
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), more);

		SearchContactActivity customers = picker(1, 0);
		assertEquals("选择委托人", ((TextView) customers.findViewById(R.id.headTv)).getText().toString());
		ListView list = list(customers);
		// Four synced customers plus this one.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("C 华东机械制造有限公司", row(list, 0));
		assertEquals("华兴电子有限公司", row(list, 1));
		assertEquals("L 海韵物流有限公司", row(list, 2));
		EditText search = customers.findViewById(R.id.searchEdit);
		search.setText("物流");
		// Typing narrows the list to one match, and clearing the field restores all five.
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		assertEquals(5, list.getAdapter().getCount());
		search.setText("物流");
		// Idling lets the filter settle before the row is tapped.
		AppRun.idle(100);
		// Type 1 with clickId 0 returns code 1 with the customer's name, phone, contact person and
		// id.
		assertEquals("1 {\"name\":\"海韵物流有限公司\",\"phoneNumber\":\"0532-86660002\",\"linkman\":\"刘芳\",\"id\":\"c1002\"}", tap(customers, 0));

		SearchContactActivity users = picker(3, 3);
		assertEquals("L 李娜", row(list(users), 0));
		assertEquals("W 王强", row(list(users), 1));
		// Type 3 with clickId 3 returns code 103; user rows carry no contact person.
		assertEquals("103 {\"name\":\"张伟\",\"phoneNumber\":\"13800138001\",\"id\":\"u1001\"}", tap(users, 2));
		// Type 2 with clickId 0 returns code 2.
		assertEquals("2 {\"name\":\"李娜\",\"phoneNumber\":\"13800138002\",\"id\":\"u1002\"}", tap(picker(2, 0), 0));
	}

	@Test
	public void listCanBeDraggedRightAfterTyping() throws Exception {
		SearchContactActivity customers = picker(1, 0);
		ListView list = list(customers);
		((EditText) customers.findViewById(R.id.searchEdit)).setText("物流");
		long t = SystemClock.uptimeMillis(); // before the next frame lays the list out
		// Down and a 70-pixel move down reach the list before it is laid out again; the test
		// passes if this throws nothing and the filter holds.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 80, 0));
		assertEquals(1, list.getCount());
	}

	@Test
	public void peopleOfTheSameGroupSortAsEqual() {
		Customer a = new Customer(), b = new Customer();
		User u = new User(), v = new User();
		// Both keys are tried for customers and users; equal keys must compare as 0.
		for (String key : new String[] { "#", "@" }) {
			a.setLinkManPinyin(key);
			b.setLinkManPinyin(key);
			u.setNamePinyin(key);
			v.setNamePinyin(key);
			assertEquals(0, new PinyinComparator4Customer().compare(a, b));
			assertEquals(0, new PinyinComparator4User().compare(u, v));
		}
	}

	@Test
	public void sideBarJumpsToTheLettersRow() throws Exception {
		SearchContactActivity customers = picker(1, 0); // C 华东, L 海韵, S 新港, Z 南湖
		View bar = customers.findViewById(R.id.sideBar);
		TextView shown = customers.findViewById(R.id.slidShowTv);
		ListView list = list(customers);
		// The bar has 28 slots; "!" at the top is shown as an arrow.
		String letters = "!ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		long t = SystemClock.uptimeMillis();
		int[] rows = new int[4];
		String[] touch = { "S", "L", "B", "!" };
		for (int i = 0; i < touch.length; i++) {
			// y is the centre of the letter's slot: "S" is index 19, so y = height × 19.5 / 28.
			float y = bar.getHeight() * (letters.indexOf(touch[i]) + 0.5f) / letters.length();
			// The first touch goes down and later ones move, with rising event times.
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, y, 0));
			AppRun.idle(50);
			rows[i] = list.getSelectedItemPosition();
			assertEquals(touch[i].equals("!") ? "↑" : touch[i], shown.getText().toString());
		}
		// S selects row 2 and L row 1; B has no row and leaves the selection on row 1; the top
		// slot selects row 0.
		assertEquals("[2, 1, 1, 0]", java.util.Arrays.toString(rows));
		assertEquals("新港纺织厂", ((Customer) list.getAdapter().getItem(rows[0])).getName());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 5, 0, 0));
		// Lifting the finger hides the letter bubble.
		assertEquals(View.INVISIBLE, shown.getVisibility());
	}

	@Test
	public void importListsPhoneContactsByInitialAndReturnsTheTicked() throws Exception {
		// DeviceContacts answers contact queries under the contacts authority.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		DeviceContacts.put("王五", "13900000001", "13900000002");
		DeviceContacts.put("Alice", "13900000003");
		DeviceContacts.put("李四", "13900000004");
		DeviceContacts.put("10086客服", "10086");
		DeviceContacts.put("赵六"); // no number: left out
		DeviceContacts.put("王五(工作)", "13900000002"); // number already listed: left out

		SearchContactActivity picker = picker(1, 0);
		picker.findViewById(R.id.btnAdd).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ImportContactsActivity contacts = AppRun.open(ImportContactsActivity.class, asked);
		ListView list = list(contacts);
		// Four contacts remain once the one without a number and the one repeating a number are
		// dropped.
		AppRun.until(3000, () -> list.getAdapter().getCount() == 4);
		assertEquals("A Alice  13900000003", row(list, 0));
		assertEquals("L 李四  13900000004", row(list, 1));
		// Of its two numbers, the contact is listed with the second one.
		assertEquals("W 王五  13900000002", row(list, 2));
		ImportPersonInfo last = (ImportPersonInfo) list.getAdapter().getItem(3);
		// A name starting with a digit falls in group "#", sorted last.
		assertEquals("# 10086客服 10086", last.getLetter() + " " + last.getName() + " " + last.getPhoneNumber());
		// Only the second row is ticked.
		list.getChildAt(1).findViewById(R.id.checkPerson).performClick();
		contacts.findViewById(R.id.btnImport).performClick();
		// Import returns code 2 and a JSON array of the ticked people only.
		assertEquals(2, shadowOf(contacts).getResultCode());
		assertEquals("[{\"name\":\"李四\",\"letter\":\"L\",\"phoneNumber\":\"13900000004\"}]",
				shadowOf(contacts).getResultIntent().getStringExtra("data"));

		// The screen is reopened from the same intent, so no ticks carry over.
		contacts = AppRun.open(ImportContactsActivity.class, asked);
		AppRun.idle(300);
		contacts.findViewById(R.id.checkAll).performClick();
		contacts.findViewById(R.id.btnImport).performClick();
		// Ticking all returns every one of the four listed contacts.
		assertEquals(4, com.google.gson.JsonParser.parseString(shadowOf(contacts).getResultIntent().getStringExtra("data"))
				.getAsJsonArray().size());
	}
}
