/*
 * Shows a fixed set of guide images in a ViewPager with a row of dots marking the current page,
 * and opens the login screen either by tapping the last page or by dragging past it. The page
 * views are built once in onCreate and the pager adapter only attaches and detaches them.
 * goLogin's started flag makes the transition run once even if both triggers fire.
 */
package com.daldalia.klinsurance.activity.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;

/**
 * 首次启动的引导页：三张图片左右滑动，最后一页点击或继续向后滑动进入登录页
 */
public class GuidAcitivity extends Activity {

	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * One dot per image, in the same order as GUIDE_IMAGES; setDots indexes both by position.
	 */
	private ImageView[] dots = new ImageView[GUIDE_IMAGES.length];
	/**
	 * Previous scroll state, kept to detect a drag that ends without settling onto another page.
	 */
	private int lastState = ViewPager.SCROLL_STATE_IDLE;
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.ll);

		final View[] pages = new View[GUIDE_IMAGES.length];
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView page = new ImageView(this);
			page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(GUIDE_IMAGES[i]);
			pages[i] = page;

			dots[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not dp.
			lp.setMargins(10, 0, 10, 0);
			dotLayout.addView(dots[i], lp);
		}
		// 最后一页点击进入登录
		pages[pages.length - 1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a single view instance, so it must be removed in destroyItem before
				// it can be added to the container again.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 在最后一页继续向后拖动：由拖动直接回到静止，页码不变
				if (lastState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
						&& viewPager.getCurrentItem() == pages.length - 1) {
					goLogin();
				}
				lastState = state;
			}
		});
		// Marks the first page's dot before any page change has been reported.
		setDots(0);
	}

	private void setDots(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.selectdot : R.drawable.noselectdot);
		}
	}

	private void goLogin() {
		// Blocks a second launch, e.g. a tap on the last page followed by a drag past it.
		if (!started) {
			started = true;
			ActivityAnimationUtils.commonTransition(this, LoginActivity.class, Constants.Animation.FADE);
		}
	}
}
