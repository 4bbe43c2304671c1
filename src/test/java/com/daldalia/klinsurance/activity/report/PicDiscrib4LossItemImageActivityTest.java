/*
 * Robolectric tests of describing and drawing on a loss item's photo. A stored item with one photo
 * is opened in AddLossItemActivity. A gesture on its photo strip starts
 * PicDiscrib4LossItemImageActivity, whose row takes a description and starts PicEditedActivity to
 * draw on the photo. Robolectric only records started activities, so each screen is opened from
 * the recorded intent and its result is handed back with AppRun.giveResult, innermost screen
 * first. The second test checks that PicEditedActivity refuses a missing file, with type "2" and
 * without a type.
 */
package com.daldalia.klinsurance.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.picEdit.PicEditedActivity;
import com.daldalia.klinsurance.activity.sitesurvey.AddLossItemActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.LossItem;
import com.daldalia.klinsurance.model.LossItemImage;
import com.daldalia.klinsurance.tools.FileCompressTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/**
 * Native graphics makes drawing and BitmapFactory produce real pixels, which the colour checks in
 * the first test rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicDiscrib4LossItemImageActivityTest {

	/** A loss item with one photo, stored as AddLossItemActivity stores a picked picture. */
	private String itemWithAPhoto() throws Exception {
		// The ids are fixed so the first test can open this exact item through the "lossItemId"
		// extra.
		LossItem item = new LossItem();
		item.setLossItemId("I1");
		item.setLossId("L1");
		item.setLossItemName("地面");
		item.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), item);
		// The path FileCompressTools.getimage returns for a yellow camera photo is stored as both
		// the original and the shown image.
		String path = FileCompressTools.getimage(RuntimeEnvironment.getApplication(),
				AppRun.photo("DCIM/Camera/a.jpg", Color.YELLOW).getPath());
		LossItemImage image = new LossItemImage();
		image.setImgId("G1");
		image.setLossItemId("I1");
		image.setOriginalImage(path);
		image.setImage(path);
		// This is the item's only photo, so it is row 0 both in the strip and in the describe
		// list.
		image.setImageOrder(1);
		image.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), image);
		// The path is returned so the test can check that drawing leaves the original image
		// unchanged.
		return path;
	}

	@Test
	public void describedAndAnnotatedPhotoIsStoredForTheItem() throws Exception {
		String original = itemWithAPhoto();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLossItemActivity.class);
		intent.putExtra("lossItemId", "I1");
		AddLossItemActivity item = AppRun.open(AddLossItemActivity.class, intent);
		AppRun.drawPattern(item.findViewById(R.id.horizontalListView), 4);
		// The gesture starts the describe screen for a result; its recorded intent is reused later
		// to return the result.
		Intent toDescribe = shadowOf(item).getNextStartedActivityForResult().intent;
		PicDiscrib4LossItemImageActivity describe = AppRun.open(PicDiscrib4LossItemImageActivity.class, toDescribe);
		View row = ((ListView) describe.findViewById(R.id.listView)).getChildAt(0);
		EditText text = (EditText) row.findViewById(R.id.discribEdit);
		// The text is set between gaining and losing focus, as typing would be, and the stored
		// description is checked against it later.
		text.requestFocus();
		text.setText("东墙地砖开裂");
		text.clearFocus();
		row.findViewById(R.id.headImg).performClick();
		Intent toPad = shadowOf(describe).getNextStartedActivityForResult().intent;
		assertEquals("2", toPad.getStringExtra("type"));
		PicEditedActivity pad = AppRun.open(PicEditedActivity.class, toPad);
		View board = ((ViewGroup) pad.findViewById(R.id.addImageViewLinear)).getChildAt(0);
		AppRun.drawPattern(board, 0, 2); // erased next: the saved picture has only the blue line
		pad.findViewById(R.id.back).performClick();
		// The view is looked up again after the back tap, so the next strokes go to whatever view
		// now sits first in the container.
		board = ((ViewGroup) pad.findViewById(R.id.addImageViewLinear)).getChildAt(0);
		AppRun.idle(50);
		pad.findViewById(R.id.pen).performClick();
		// The pen dialog's choices set the stroke; the pixel checks below expect this colour to
		// come out blue.
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_color2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_line5).performClick();
		AppRun.drawPattern(board, 3, 5);
		pad.findViewById(R.id.sub).performClick();
		// until returns true only if the save tap finishes the drawing screen within 5 seconds.
		assertTrue(AppRun.until(5000, pad::isFinishing));
		AppRun.giveResult(describe, toPad, pad);

		// The single Loss_Item_Image row is the photo seeded above, now updated by the flow.
		LossItemImage image = HaiTaoDBService.singleLoadBySQL(item, LossItemImage.class, "select * from Loss_Item_Image");
		// The description is stored, the original path is untouched and the row is marked as not
		// yet synced.
		assertEquals(Arrays.asList("东墙地砖开裂", original, false), Arrays.asList(image.getDescription(), image.getOriginalImage(), image.isSynced()));
		assertTrue(image.getImage().endsWith(".png"));
		Bitmap drawn = BitmapFactory.decodeFile(image.getImage());
		// The blue stroke must cover the centre and the pixel 10 below it but not the one 20
		// below, and no red may remain a third of the way down.
		int x = drawn.getWidth() / 2, y = drawn.getHeight() / 2;
		assertEquals(Color.BLUE, drawn.getPixel(x, y));
		assertEquals(Color.BLUE, drawn.getPixel(x, y + 10));
		assertNotEquals(Color.BLUE, drawn.getPixel(x, y + 20));
		assertNotEquals(Color.RED, drawn.getPixel(x, y / 3));
		describe.findViewById(R.id.btnCompleted).performClick();
		AppRun.giveResult(item, toDescribe, describe);
		AppRun.idle(100);
		ViewGroup strip = (ViewGroup) item.findViewById(R.id.horizontalListView);
		// After the describe screen returns, the strip shows the typed description under the
		// photo.
		assertEquals("东墙地砖开裂", ((TextView) strip.getChildAt(0).findViewById(R.id.imgDiscrib)).getText().toString());
	}

	/** As the photo screens start it (type "2") and as a plain edit without a type. */
	@Test
	public void aPhotoThatCannotBeReadIsNeitherOpenedForDrawingNorSaved() {
		// Both ways the drawing screen is started must fail the same way.
		for (String type : new String[] { "2", null }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicEditedActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("imageUrl", "/nowhere/a.jpg");
			PicEditedActivity pad = AppRun.open(PicEditedActivity.class, intent);
			assertEquals(pad.getString(R.string.the_pic_not_exist), ShadowToast.getTextOfLatestToast());
			// No drawing view is added for a file that cannot be read.
			assertEquals(0, ((ViewGroup) pad.findViewById(R.id.addImageViewLinear)).getChildCount());
			pad.findViewById(R.id.sub).performClick();
			// The save attempt is given time to run before its toast is read.
			AppRun.idle(300);
			assertEquals("图片保存失败，请重试", ShadowToast.getTextOfLatestToast());
			// The screen stays open, so the user can try again.
			assertFalse(pad.isFinishing());
		}
	}
}
