/*
 * Drives picture picking for a loss item from end to end under Robolectric. Fake photos are placed
 * in two folders, the loss item screen launches AddPicActivity for a result, and the test clicks
 * through the picker and hands its result back with AppRun.giveResult. It then checks the
 * thumbnail strip and the Loss_Item_Image rows, the soft delete done by a close mark, and the
 * order number given to an image added after that delete.
 */
package com.daldalia.klinsurance.ui.imagechoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.AddLossItemActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Native graphics makes BitmapFactory decode the real files, and the 800-pixel width check depends
 * on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPicActivityTest {

	@Test
	public void chosenPicturesBecomeTheItemsImagesAndTheCloseMarkDropsOne() throws Exception {
		// Three photos go in Camera and one in WeiXin, so the two folders show different counts.
		AppRun.photo("DCIM/Camera/a.jpg", Color.RED);
		AppRun.photo("DCIM/Camera/b.png", Color.GREEN);
		AppRun.photo("DCIM/Camera/c.jpg", Color.BLUE);
		AppRun.photo("Pictures/WeiXin/d.jpg", Color.YELLOW);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLossItemActivity.class);
		intent.putExtra("projectId", "p1001");
		intent.putExtra("lossId", "L1");
		AddLossItemActivity item = AppRun.open(AddLossItemActivity.class, intent);
		item.findViewById(R.id.btnAddPic).performClick();
		// Robolectric only records this launch, so the picker is opened by hand with the same
		// intent and its result is returned with giveResult.
		Intent request = shadowOf(item).getNextStartedActivityForResult().intent;
		AddPicActivity picker = AppRun.open(AddPicActivity.class, request);
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		assertTrue(AppRun.until(3000, () -> grid.getChildCount() == 3));
		// The picker opens on the Camera folder, whose three pictures fill the grid.
		assertEquals("Camera", ((TextView) picker.findViewById(R.id.sel_pic)).getText().toString());
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		grid.getChildAt(2).findViewById(R.id.id_item_image).performClick();
		picker.findViewById(R.id.sel_pic).performClick();
		ListView dirs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.id_list_dir);
		// Position 1 is the second folder in the popup list, here WeiXin with its one picture.
		dirs.performItemClick(null, 1, 1);
		assertTrue(AppRun.until(3000, () -> grid.getChildCount() == 1));
		grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		// Two picks from Camera plus one from WeiXin: selections survive the change of folder.
		assertEquals("已选择3张", ((TextView) picker.findViewById(R.id.id_sel_count)).getText().toString());
		picker.findViewById(R.id.id_ok).performClick();
		assertEquals(3, shadowOf(picker).getResultIntent().getStringArrayListExtra("RESULT_PICS_ARRAY").size());

		AppRun.giveResult(item, request, picker);
		HorizontalListView strip = (HorizontalListView) item.findViewById(R.id.horizontalListView);
		assertTrue(AppRun.until(5000, () -> strip.getChildCount() == 3));
		List<LossItemImage> rows = HaiTaoDBService.list(item, LossItemImage.class,
				"select * from Loss_Item_Image order by image_order");
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, (int) rows.get(i).getImageOrder());
			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			// Decoding only the bounds reads just the size, which shows the app's saved copy was
			// scaled to 800 pixels wide.
			BitmapFactory.decodeFile(rows.get(i).getImage(), size);
			assertEquals(800, size.outWidth);
			assertTrue(rows.get(i).getImage().contains("/insurerDload/klinsurance-app/pic/"));
		}
		// The close mark on the second thumbnail hides it and sets is_delete to 1 on its row; the
		// row itself is kept.
		strip.getChildAt(1).findViewById(R.id.image_close).performClick();
		AppRun.idle(100);
		assertEquals(2, strip.getChildCount());
		assertEquals(2, HaiTaoDBService.list(item, LossItemImage.class,
				"select * from Loss_Item_Image where is_delete<>'1'").size());
		assertEquals("1", HaiTaoDBService.singleLoadBySQL(item, LossItemImage.class,
				"select * from Loss_Item_Image where image_order=2").getIsDelete());

		item.findViewById(R.id.btnAddPic).performClick();
		request = shadowOf(item).getNextStartedActivityForResult().intent;
		AddPicActivity again = AppRun.open(AddPicActivity.class, request);
		GridView grid2 = (GridView) again.findViewById(R.id.id_gridView);
		assertTrue(AppRun.until(3000, () -> grid2.getChildCount() == 3));
		grid2.getChildAt(0).findViewById(R.id.id_item_image).performClick();
		again.findViewById(R.id.id_ok).performClick();
		AppRun.giveResult(item, request, again);
		assertTrue(AppRun.until(5000, () -> strip.getChildCount() == 3));
		// Orders 1 to 3 exist and one of them is deleted. The new image gets 4, one past the
		// highest order. Counting visible images plus one would have given 3.
		assertEquals(4, (int) HaiTaoDBService.singleLoadBySQL(item, LossItemImage.class,
				"select * from Loss_Item_Image order by image_order desc").getImageOrder());
	}
}
