/*
 * Exercises the voice input dialog of the simple report screen, with the speech stub hearing
 * whatever the iflytek.speech.words property holds. speak() opens the dialog from a field's
 * microphone button, presses record and lets the recognizer's posted callback run. The tests then
 * check what the dialog shows and what each of its buttons does to the field.
 */
package com.daldalia.klinsurance.ui.recordalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daldalia.klinsurance.AppRun;
import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordAlertDialogTest {
	private CreatSimReportAcitivty report;

	@After
	public void clearSpeech() {
		// Cleared so that words set by one test are not heard in the next.
		System.clearProperty("iflytek.speech.words");
	}

	private void openReport() {
		report = AppRun.open(CreatSimReportAcitivty.class,
				new Intent(RuntimeEnvironment.getApplication(), CreatSimReportAcitivty.class).putExtra("projectId", "p1001"));
	}

	private Dialog speak(int mic, String words) {
		if (words == null) {
			System.clearProperty("iflytek.speech.words");
		} else {
			System.setProperty("iflytek.speech.words", words);
		}
		report.findViewById(mic).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.imgBtnRecord).performClick();
		// The recognizer stub posts its result to the main looper, and idling runs it before the
		// dialog is read.
		AppRun.idle(100);
		return dialog;
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void dictatedWordsAreAppendedOrReplaceTheField() throws Exception {
		openReport();
		EditText accident = (EditText) report.findViewById(R.id.accidentDisribeEdit);
		accident.setText("厂房起火。");
		Dialog dialog = speak(R.id.accidentDisribeRecordBtn, "消防 部门 扑灭");
		// The stub delivers the words separately, and the dialog joins them with no spaces.
		assertEquals("消防部门扑灭", text(dialog, R.id.tvShowRecordContent));
		assertEquals("点击话筒开始录音", text(dialog, R.id.hold_on_record));
		dialog.findViewById(R.id.sureRecordBtn).performClick();
		assertFalse(dialog.isShowing());
		// Confirm closes the dialog and appends the dictated text after what the field already
		// held.
		assertEquals("厂房起火。消防部门扑灭", accident.getText().toString());

		dialog = speak(R.id.accidentDisribeRecordBtn, "电气 线路 短路");
		// This button puts the dictated text in place of the field's old content.
		dialog.findViewById(R.id.restartRecordBtn).performClick();
		assertEquals("电气线路短路", accident.getText().toString());
	}

	@Test
	public void cancelOrNothingHeardLeavesTheFieldAsItWas() throws Exception {
		openReport();
		EditText loss = (EditText) report.findViewById(R.id.lossSituationEdit);
		loss.setText("货物受潮");
		Dialog dialog = speak(R.id.lossSituationRecordBtn, "仓库 进水");
		dialog.findViewById(R.id.cancelRecordBtn).performClick();
		// Cancel clears the dictated text but leaves the dialog open.
		assertEquals("", text(dialog, R.id.tvShowRecordContent));
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		// With no words, the stub reports a no-speech error instead of a result.
		dialog = speak(R.id.lossSituationRecordBtn, null);
		assertTrue(dialog.isShowing());
		assertEquals("点击话筒开始录音", text(dialog, R.id.hold_on_record));
		assertEquals("", text(dialog, R.id.tvShowRecordContent));
		dialog.findViewById(R.id.sureRecordBtn).performClick();
		// Confirming when nothing was heard leaves the field unchanged.
		assertEquals("货物受潮", loss.getText().toString());
	}
}
