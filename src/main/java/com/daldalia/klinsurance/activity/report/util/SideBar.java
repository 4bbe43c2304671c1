/*
 * Draws a vertical index strip of 28 entries and turns touches on it into list jumps. setListView
 * supplies the list, the SectionIndexer that maps an entry to a row, and an optional overlay that
 * shows the touched entry; until it is called, touches are consumed but move nothing.
 */
package com.daldalia.klinsurance.activity.report.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 联系人列表右侧的字母索引条：'!'（回到顶部，显示为↑）、A-Z、'#'
 */
public class SideBar extends View {

	private static final char[] LETTERS = { '!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };

	private ListView listView;
	private SectionIndexer sectionIndexer;
	private TextView overlay;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView, SectionIndexer sectionIndexer, TextView overlay) {
		this.listView = listView;
		this.sectionIndexer = sectionIndexer;
		this.overlay = overlay;
	}

	private static String label(char letter) {
		return letter == '!' ? "↑" : String.valueOf(letter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The height is split evenly among entries; text size is capped at 80% of a slot or of the
		// width so a narrow bar still fits.
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// Subtracting half of ascent+descent centers glyphs vertically in each slot: with a
			// height of 560, slot 0 is centered at y=10.
			canvas.drawText(label(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (overlay != null) {
				overlay.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Touch height maps proportionally to an entry: y=300 in a 560-pixel bar gives
		// 300/560*28=15, which is 'O'; the clamp covers drags above or below the view.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		char letter = LETTERS[index];
		if (overlay != null) {
			overlay.setText(label(letter));
			overlay.setVisibility(View.VISIBLE);
		}
		if (sectionIndexer != null && listView != null) {
			// The char itself is passed as the section number; ImportContactsAdapter compares it
			// with uppercased first letters.
			int position = sectionIndexer.getPositionForSection(letter);
			if (position >= 0) {
				listView.setSelection(position);
			}
		}
		return true;
	}
}
