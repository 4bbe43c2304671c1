/*
 * Exercises `HaiTaoDBService` on the Robolectric SQLite database through the app's model classes.
 * The checks cover save-or-update by primary key, boolean flags stored as 0/1 columns, and rows
 * mapped back through `list`, `load` and `singleLoadBySQL`. They also cover raw update and delete
 * statements, what empty or failing queries return, column defaults and paging. Table and column
 * names in the SQL strings must match what the helper creates for each model.
 */
package com.daldalia.klinsurance.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.daldalia.klinsurance.model.Briefing;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.LocalMessage;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemDict;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.model.MobileAppVersion;
import com.daldalia.klinsurance.model.Project;
import com.daldalia.klinsurance.model.ProjectSyncLog;
import com.daldalia.klinsurance.model.TextTemplateTag;
import com.daldalia.klinsurance.model.WordTemplate;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;

@RunWith(RobolectricTestRunner.class)
public class HaiTaoDBServiceTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void namesFlagsAndUpdateByKey() {
		// Constructs the database helper before any save; the instance itself is not kept.
		new HaiTaoDBHepler(ctx);
		WordTemplate w1 = new WordTemplate();
		w1.setWordTemplateId("w1");
		w1.setName("简报模板");
		w1.setType("1");
		// `setChecked(true)` is stored as `is_checked=1`, and `w2` is left unchecked, so the query
		// returns only `w1`.
		w1.setChecked(true);
		WordTemplate w2 = new WordTemplate();
		w2.setWordTemplateId("w2");
		w2.setType("1");
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, w1));
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, w2));
		List<WordTemplate> checked = HaiTaoDBService.list(ctx, WordTemplate.class,
				"select * from Word_Template where type='1' and is_checked=1  ");
		assertEquals(1, checked.size());
		assertEquals("简报模板", checked.get(0).getName());
		assertTrue(checked.get(0).isChecked());

		Briefing b = new Briefing();
		String id = HaiTaoCommonStrTools.createUUID(false);
		b.setBriefingId(id);
		b.setProjectId("p1");
		b.setFinish(true);
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, b));
		b.setRemark("改过");
		// Saving the same id again updates the row instead of adding one, so the count stays 1.
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, b));
		assertEquals(1, HaiTaoDBService.list(ctx, Briefing.class).size());
		// A new briefing defaults to `is_synced = 0`, and `setFinish(true)` is stored as
		// `is_finish=1`.
		assertEquals(1, HaiTaoDBService.list(ctx, Briefing.class,
				"select * from Briefing where is_synced = 0 and is_finish=1").size());
		// `load` takes a blank instance and an id; it returns null for an unknown id.
		Briefing loaded = HaiTaoDBService.load(ctx, Briefing.class, new Briefing(), id);
		assertEquals("改过", loaded.getRemark());
		assertFalse(loaded.isSynced());
		assertNull(HaiTaoDBService.load(ctx, Briefing.class, new Briefing(), "none"));
		// A raw update issued through `executeSQL` is seen by the next `load`.
		HaiTaoDBService.executeSQL(ctx, "update Briefing set is_synced=1 where briefing_id ='" + id + "'");
		assertTrue(HaiTaoDBService.load(ctx, Briefing.class, new Briefing(), id).isSynced());

		Loss loss = new Loss();
		loss.setLossId("l1");
		loss.setCustomerSignPath2("/sdcard/s2.png");
		HaiTaoDBService.saveOrUpdate(ctx, loss);
		assertEquals("/sdcard/s2.png", HaiTaoDBService.singleLoadBySQL(ctx, Loss.class,
				"select * from Loss where customer_sign_path2 is not null").getCustomerSignPath2());

		LossItem item = new LossItem();
		item.setLossItemId("i1");
		item.setLossId("l1");
		// Scale survives the round trip: `BigDecimal.equals` compares scale, so "2.50" read back
		// as "2.5" would fail.
		item.setLength(new BigDecimal("2.50"));
		HaiTaoDBService.saveOrUpdate(ctx, item);
		LossItem other = new LossItem();
		other.setLossItemId("i2");
		other.setLossId("l2");
		HaiTaoDBService.saveOrUpdate(ctx, other);
		assertEquals(new BigDecimal("2.50"), HaiTaoDBService.list(ctx, LossItem.class,
				"select * from Loss_item where loss_id='l1'").get(0).getLength());
		// 简报上传后的 SQL：只标记本简报关联的损失项
		BriefingLoss bl = new BriefingLoss();
		bl.setBriefingLossId("bl1");
		bl.setBriefingId(id);
		bl.setLossId("l1");
		HaiTaoDBService.saveOrUpdate(ctx, bl);
		BriefingLossItem bli = new BriefingLossItem();
		bli.setBriefingLossItemId("bli1");
		bli.setBriefingLossId("bl1");
		bli.setLossItemId("i1");
		bli.setLossId("l1");
		HaiTaoDBService.saveOrUpdate(ctx, bli);
		// The subqueries go from the briefing to its `Briefing_Loss` rows, then to their
		// `Briefing_Loss_Item` loss ids, then to `Loss_Item` rows with those loss ids. Only `i1`
		// (loss `l1`) is marked, and `i2` (loss `l2`) remains the one unsynced row.
		assertTrue(HaiTaoDBService.executeSQL(ctx, "update  Loss_Item set is_synced=1 where loss_id in "
				+ "(select loss_id from Briefing_Loss_Item where briefing_loss_id in "
				+ "(select briefing_loss_id from Briefing_Loss where briefing_id ='" + id + "'))"));
		assertEquals(1, HaiTaoDBService.list(ctx, LossItem.class, "select * from Loss_Item where is_synced = 0").size());

		LossItemDict dict = new LossItemDict();
		// Integer keys read back as numbers, and a parent id of 0 comes back as 0, not null.
		dict.setLossItemDictId(7);
		dict.setLossItemDictPid(0);
		dict.setName("墙面");
		HaiTaoDBService.saveOrUpdate(ctx, dict);
		LossItemDict d = HaiTaoDBService.singleLoadBySQL(ctx, LossItemDict.class,
				"select * from Loss_Item_Dict where loss_item_dict_id=7");
		assertEquals(7, (int) d.getLossItemDictId());
		assertEquals(0, (int) d.getLossItemDictPid());

		// `deleteAll` accepts either a delete statement or a model class, which clears the whole
		// table.
		HaiTaoDBService.deleteAll(ctx, "delete from Loss where loss_id='l1'");
		HaiTaoDBService.deleteAll(ctx, Briefing.class);
		assertTrue(HaiTaoDBService.list(ctx, Loss.class).isEmpty());
		assertTrue(HaiTaoDBService.list(ctx, Briefing.class).isEmpty());
	}

	@Test
	public void emptyOrderAndFailures() {
		// A query with no match returns an empty `ArrayList`, not null.
		List<LossItem> none = HaiTaoDBService.list(ctx, LossItem.class, "select * from Loss_Item where loss_id='x'");
		assertNotNull(none);
		assertTrue(none instanceof ArrayList && none.isEmpty());
		assertTrue(HaiTaoDBService.list(ctx, TextTemplateTag.class).isEmpty());
		// `singleLoadBySQL` returns null when the query finds no row.
		assertNull(HaiTaoDBService.singleLoadBySQL(ctx, ProjectSyncLog.class,
				"select * from project_sync_log order by create_time desc"));
		assertNull(HaiTaoDBService.singleLoadBySQL(ctx, MobileAppVersion.class,
				"select * from Mobile_App_Version where appVersionId = '1'"));
		// A query on a missing table returns an empty list instead of throwing.
		assertTrue(HaiTaoDBService.list(ctx, Loss.class, "select * from NoSuchTable").isEmpty());

		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++) {
			ProjectSyncLog log = new ProjectSyncLog();
			log.setContent("第" + i + "次");
			// Times are now, now+100000 and now+2000, so i=1 is the latest. The descending query
			// picks "第1次", and its `Date` comes back to the millisecond.
			log.setCreateTime(new Date(now + (i == 1 ? 100000 : i * 1000)));
			log.setIsSuccess(true);
			assertTrue(HaiTaoDBService.saveOrUpdate(ctx, log));
		}
		ProjectSyncLog latest = HaiTaoDBService.singleLoadBySQL(ctx, ProjectSyncLog.class,
				"select * from project_sync_log order by create_time desc");
		assertEquals("第1次", latest.getContent());
		assertEquals(new Date(now + 100000), latest.getCreateTime());
		assertTrue(latest.getIsSuccess());

		for (int i = 0; i < 3; i++) {
			LocalMessage ms = new LocalMessage();
			ms.setLocalMessageId(HaiTaoCommonStrTools.createUUID(false));
			ms.setType("1");
			ms.setValues1("地点" + i);
			ms.setCreateTime(new Date(now + i * 1000));
			HaiTaoDBService.saveOrUpdate(ctx, ms);
		}
		List<LocalMessage> msgs = HaiTaoDBService.list(ctx, LocalMessage.class,
				"select * from Local_Message where type='1' order by create_time desc limit 0,10");
		assertEquals("地点2", msgs.get(0).getValues1());
		assertEquals("地点0", msgs.get(2).getValues1());
	}

	@Test
	public void defaultsVersionAndPaging() {
		BriefingLossImage img = new BriefingLossImage();
		img.setBriefingLossImageId("img1");
		img.setBriefingLossId("bl1");
		img.setImageOrder(1);
		// `is_delete` is left unset on both images and reads back as "0", so the `is_delete<>'1'`
		// filters keep them.
		HaiTaoDBService.saveOrUpdate(ctx, img);
		LossItemImage img2 = new LossItemImage();
		img2.setImgId("img2");
		img2.setLossItemId("i1");
		HaiTaoDBService.saveOrUpdate(ctx, img2);
		List<BriefingLossImage> imgs = HaiTaoDBService.list(ctx, BriefingLossImage.class,
				"select * from Briefing_Loss_Image where briefing_loss_id='bl1' and is_delete<>'1' order by image_order asc ");
		assertEquals(1, imgs.size());
		assertEquals("0", imgs.get(0).getIsDelete());
		assertEquals(1, (int) imgs.get(0).getImageOrder());
		assertEquals("0", HaiTaoDBService.list(ctx, LossItemImage.class,
				"select * from Loss_Item_Image where loss_item_id='i1' and is_delete <> '1'").get(0).getIsDelete());

		MobileAppVersion v = new MobileAppVersion();
		// The version model's fields are set directly rather than through setters.
		v.appVersionId = "1";
		v.appVersion = "1.0.2";
		v.appType = 1;
		// Clears earlier version rows so the count of 1 below is exact.
		HaiTaoDBService.deleteAll(ctx, MobileAppVersion.class);
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, v));
		v.setTotalSize(12345);
		// A second save with the same `appVersionId` updates the total size in place.
		assertTrue(HaiTaoDBService.saveOrUpdate(ctx, v));
		List<MobileAppVersion> versions = HaiTaoDBService.list(ctx, MobileAppVersion.class);
		assertEquals(1, versions.size());
		assertEquals("1.0.2", versions.get(0).getAppVersion());
		assertEquals(12345, (int) versions.get(0).getTotalSize());
		assertEquals(1, versions.get(0).getAppType());

		List<Project> projects = new ArrayList<Project>();
		for (int i = 0; i < 25; i++) {
			Project p = new Project();
			p.setProjectId("p" + i);
			p.setProjectName("案件" + i);
			projects.add(p);
		}
		// 25 projects with 10 per page. Pages are 1-based and rows come back in insertion order,
		// so page 2 starts with the eleventh project, `p10`. Page 3 holds the last 5, and page 4
		// is empty.
		HaiTaoDBService.saveOrUpdateList(ctx, projects);
		assertEquals(10, HaiTaoDBService.list(ctx, Project.class, 1, 10).size());
		assertEquals("p10", HaiTaoDBService.list(ctx, Project.class, 2, 10).get(0).getProjectId());
		assertEquals(5, HaiTaoDBService.list(ctx, Project.class, 3, 10).size());
		assertTrue(HaiTaoDBService.list(ctx, Project.class, 4, 10).isEmpty());
	}
}
