/*
 * Tests the second report screen in a Robolectric run. Each test stores places and items, chooses
 * one place, then checks both the database rows the screen writes and the views it builds. The
 * first test follows the chosen place through several steps: its stored rows, its shown block, the
 * item's history button, and the next-step button, which saves edits and opens step three. The
 * second test drives the photo strip through the picture chooser, the description screen, the
 * picture editor and the close button. The block and photos helpers only read the list's first
 * child, so each test chooses exactly one place.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.PicEditedActivity;
import com.daldalia.klinsurance.model.BriefingLoss;
import com.daldalia.klinsurance.model.BriefingLossImage;
import com.daldalia.klinsurance.model.BriefingLossItem;
import com.daldalia.klinsurance.model.Loss;
import com.daldalia.klinsurance.ui.imagechoice.AddPicActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class CreatSimReport2ActivityTest extends ReportFlow {

	/**
	 * Returns the first row of the loss list. With one place chosen, that row is the chosen
	 * place's block. getChildAt gives null until the list has laid out a child, which is why the
	 * tests idle or wait before calling this.
	 */
	private static View block(CreatSimReport2Activity step2) {
		return ((ViewGroup) step2.findViewById(R.id.mListView)).getChildAt(0);
	}

	/**
	 * The horizontal strip inside the chosen block; its child count is the number of photos the
	 * block shows.
	 */
	private static ViewGroup photos(CreatSimReport2Activity step2) {
		return (ViewGroup) block(step2).findViewById(R.id.horizontalListView);
	}

	@Test
	public void tickedPlacesBecomeLossBlocksWithTheirItemsAndPhotos() throws Exception {
		// Two places are stored but only the workshop is chosen, so the warehouse item must show
		// up in none of the rows checked below.
		Loss workshop = addPlace("一号车间");
		// The last two arguments appear later in the item row as quantity 96 and price ￥85.
		addItem(workshop, "地面", "96", "85");
		addItem(workshop, "墙面", "40", "120");
		addItem(addPlace("二号仓库"), "货架", "3", "500");
		CreatSimReport2Activity step2 = step2();
		// The briefing id is read from the intent that opened step two. It filters the
		// Briefing_Loss rows here and must reappear unchanged on the step-three intent.
		String briefingId = step2.getIntent().getStringExtra("briefingId");
		choose(step2, "一号车间");

		// The first Briefing_Loss row of this briefing must point at the chosen workshop.
		assertEquals(workshop.getLossId(), rows(BriefingLoss.class, "select * from Briefing_Loss where briefing_id='" + briefingId
				+ "'").get(0).getLossId());
		List<BriefingLossItem> items = rows(BriefingLossItem.class, "select * from Briefing_Loss_Item");
		assertEquals(2, items.size());
		for (BriefingLossItem item : items) {
			assertEquals(workshop.getLossId(), item.getLossId());
		}
		// Two image rows with is_delete '0' are expected; the photo strip shows the same count
		// further down.
		assertEquals(2, rows(BriefingLossImage.class, "select * from Briefing_Loss_Image where is_delete='0'").size());

		// Lets the list lay out before any child view is read.
		AppRun.idle(100);
		assertEquals(1, ((ViewGroup) step2.findViewById(R.id.mListView)).getChildCount());
		View block = block(step2);
		assertEquals("一号车间", ((EditText) block.findViewById(R.id.stakeMarkEdit)).getText().toString());
		ViewGroup itemRows = (ViewGroup) block.findViewById(R.id.addItemViewLl);
		// The pattern requires the ground item's name, then 96, then the price shown with a yuan
		// sign, in that order; the wall item must also appear.
		assertTrue(text(itemRows).matches(".*地面\\|.*96\\|￥85\\|.*") && text(itemRows).contains("墙面|"));
		assertEquals(2, photos(step2).getChildCount());
		itemRows.getChildAt(0).findViewById(R.id.btnLossHistory).performClick();
		Intent history = shadowOf(app()).getNextStartedActivity();
		assertEquals(HistoryLossItemActivity.class, Class.forName(history.getComponent().getClassName()));
		// The lossItemName extra must equal the first text of the first item row, tying the
		// history screen to the row whose button was pressed.
		assertTrue(text(itemRows.getChildAt(0)).startsWith(history.getStringExtra("lossItemName") + "|"));

		((EditText) block.findViewById(R.id.stakeMarkEdit)).setText("一号车间东侧");
		((EditText) block.findViewById(R.id.loss_remarked)).setText("屋顶坍塌");
		// The place name and remark are edited first so that pressing next step shows whether the
		// Loss row picks up the changes.
		step2.findViewById(R.id.btnNextStep).performClick();
		Loss saved = rows(Loss.class, "select * from Loss where loss_id='" + workshop.getLossId() + "'").get(0);
		// After the edit the row holds the new place and remark and is marked not synced.
		assertEquals("一号车间东侧|屋顶坍塌|false", saved.getPlace() + "|" + saved.getRemark() + "|" + saved.isSynced());
		Intent step3 = shadowOf(step2).getNextStartedActivity();
		assertEquals(CreatSimReport3Activity.class.getName(), step3.getComponent().getClassName());
		assertEquals(briefingId, step3.getStringExtra("briefingId"));
	}

	@Test
	public void photosAreAddedDescribedEditedAndRemoved() throws Exception {
		addItem(addPlace("一号车间"), "地面", "96", "85");
		// Stores a picture with this name for the chooser grid to list and the loop below to find.
		photo("现场.jpg");
		CreatSimReport2Activity step2 = step2();
		choose(step2, "一号车间");
		block(step2).findViewById(R.id.btnAddPic).performClick();
		pick(step2, AddPicActivity.class, a -> {
			GridView grid = (GridView) a.findViewById(R.id.id_gridView);
			AppRun.until(3000, () -> grid.getChildCount() > 0);
			// Each adapter item is compared with the file name, and only the matching cell is
			// tapped. Child i matches position i only while the grid shows its cells from position
			// zero.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if ("现场.jpg".equals(grid.getAdapter().getItem(i))) {
					grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
				}
			}
			// Confirms the choice, which returns to step two with the picture added.
			a.findViewById(R.id.id_ok).performClick();
		});
		// The strip already shows one photo, so a count of two means the new one arrived; the wait
		// allows up to 3000 ms.
		assertTrue(AppRun.until(3000, () -> photos(step2).getChildCount() == 2));
		// The added photo is found by image_order 1 and must start out not synced.
		BriefingLossImage added = rows(BriefingLossImage.class, "select * from Briefing_Loss_Image where image_order=1").get(0);
		assertFalse(added.isSynced());

		// A down and an up at the same point, 9 ms apart, act as a tap on the strip, which opens
		// the description screen.
		photos(step2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		photos(step2).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
		pick(step2, PicDiscribActivity.class, d -> {
			ListView list = (ListView) d.findViewById(R.id.listView);
			// One list row per photo; row 1 belongs to the photo added above.
			AppRun.until(3000, () -> list.getChildCount() == 2);
			EditText describe = (EditText) list.getChildAt(1).findViewById(R.id.discribEdit);
			// Focus is gained before the text is set and lost after it, as a user's typing would
			// do.
			describe.requestFocus();
			describe.setText("东墙裂缝");
			describe.clearFocus();
			list.getChildAt(1).findViewById(R.id.headImg).performClick();
			// Submitting the picture editor without changes still gives the image a new path,
			// which the assertions below check.
			pick(d, PicEditedActivity.class, e -> e.findViewById(R.id.sub).performClick());
			d.findViewById(R.id.btnCompleted).performClick();
		});
		BriefingLossImage described = rows(BriefingLossImage.class, "select * from Briefing_Loss_Image where image_order=1").get(0);
		assertEquals("东墙裂缝", described.getDescription());
		// Editing keeps original_image and points image at a different path that exists as a file.
		assertEquals(added.getOriginalImage(), described.getOriginalImage());
		assertTrue(!described.getImage().equals(added.getImage()) && new File(described.getImage()).isFile());
		AppRun.idle(100);
		assertTrue(text(photos(step2)).contains("东墙裂缝"));

		// Closing the first photo removes it from the strip, but its row stays in the table with
		// is_delete set to 1.
		photos(step2).getChildAt(0).findViewById(R.id.image_close).performClick();
		AppRun.idle(100);
		assertEquals(1, photos(step2).getChildCount());
		assertEquals(1, rows(BriefingLossImage.class, "select * from Briefing_Loss_Image where is_delete='1'").size());
	}
}
