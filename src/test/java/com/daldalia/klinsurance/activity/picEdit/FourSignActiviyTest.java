/*
 * Tests FourSignActiviy, the screen that keeps four slots of signatures for one loss. Before each
 * test a Loss row L1 of project p1001 is saved; the test reaches the signing screen from
 * AssessLossActivity's sign button and drives it through an ActivityController. For a slot, sign
 * taps its button, opens the PicEditedActivity pad from the captured intent, draws a stroke,
 * saves, and hands the pad's result back. The test then reads the Loss row's comma-joined path per
 * slot, checks a saved image is black at its centre, and counts thumbnails in each slot's row.
 */
package com.daldalia.klinsurance.activity.picEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.sitesurvey.AssessLossActivity;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.Loss;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourSignActiviyTest {
	@Before
	public void addAPlace() {
		Loss loss = new Loss();
		loss.setLossId("L1");
		loss.setPlace("一号车间");
		loss.setProjectId("p1001");
		loss.setCreateTime(new Date());
		HaiTaoDBService.saveOrUpdate(RuntimeEnvironment.getApplication(), loss);
	}

	/** Taps a slot's button, draws on the pad that opens and saves; the list screen gets the pad's result. */
	private void sign(ActivityController<FourSignActiviy> four, int button) throws Exception {
		four.get().findViewById(button).performClick();
		Intent toPad = shadowOf(four.get()).getNextStartedActivityForResult().intent;
		// Pausing before the pad opens and resuming after giveResult keeps the order a device
		// uses: the result arrives before onResume.
		four.pause();
		PicEditedActivity pad = AppRun.open(PicEditedActivity.class, toPad);
		ViewGroup board = (ViewGroup) pad.findViewById(R.id.addImageViewLinear);
		// Points 0, 4 and 8 run the diagonal of the 3x3 grid from top-left to bottom-right, so the
		// stroke crosses the pad's centre that the pixel check reads later.
		AppRun.drawPattern(board.getChildAt(0), 0, 4, 8);
		pad.findViewById(R.id.sub).performClick();
		// Saving can finish after the click returns, so poll up to five seconds for the pad to
		// finish before taking its result.
		assertTrue(AppRun.until(5000, pad::isFinishing));
		AppRun.giveResult(four.get(), toPad, pad);
		four.resume();
	}

	@Test
	public void eachSlotKeepsTheSignaturesDrawnForIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssessLossActivity.class);
		intent.putExtra("projectId", "p1001");
		intent.putExtra("lossId", "L1");
		AssessLossActivity assess = AppRun.open(AssessLossActivity.class, intent);
		assess.findViewById(R.id.userSignBtn).performClick();
		// Built as a controller rather than through AppRun.open so that sign can pause and resume
		// the same instance.
		ActivityController<FourSignActiviy> four = Robolectric.buildActivity(FourSignActiviy.class,
				shadowOf(assess).getNextStartedActivityForResult().intent).setup();
		// Slot 2 is signed twice and slot 4 once; slot 1 stays untouched, so its path is null and
		// its row shows no thumbnail.
		sign(four, R.id.signBtn2);
		sign(four, R.id.signBtn2);
		sign(four, R.id.signBtn4);
		Loss loss = HaiTaoDBService.singleLoadBySQL(assess, Loss.class, "select * from Loss where loss_id='L1'");
		// Paths in one slot are joined by commas, so two signatures give two parts.
		String[] slot2 = loss.getCustomerSignPath2().split(",");
		assertEquals(2, slot2.length);
		// Each file must lie under the app's folder on external storage.
		assertTrue(slot2[0].startsWith(Environment.getExternalStorageDirectory() + "/com.daldalia.klinsurance/"));
		Bitmap signature = BitmapFactory.decodeFile(slot2[0]);
		assertEquals(Color.BLACK, signature.getPixel(signature.getWidth() / 2, signature.getHeight() / 2));
		assertNull(loss.getCustomerSignPath());
		assertEquals(1, loss.getCustomerSignPath4().split(",").length);
		assertEquals(0, ((ViewGroup) four.get().findViewById(R.id.signLineV1)).getChildCount());
		assertEquals(2, ((ViewGroup) four.get().findViewById(R.id.signLineV2)).getChildCount());
		assertEquals(1, ((ViewGroup) four.get().findViewById(R.id.signLineV4)).getChildCount());
	}
}
