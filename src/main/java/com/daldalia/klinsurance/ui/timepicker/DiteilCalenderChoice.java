/*
 * Shows a dialog with five NumberPickers (year, month, day, hour, minute) and writes the chosen
 * value to a TextView as zero-padded "year-month-day  hour:minute". startDialog loads the current
 * time into the int fields (initData), then builds the pickers (initPicker), attaches change
 * listeners (initClickListen) and wires the buttons (initReturn). That order matters, since the
 * listeners use the picker fields initPicker assigns. Every value change stores the new number and
 * reruns initPicker. The rebuild recomputes the month's day count, clamps the day and redraws
 * every label so only the selected entry carries its unit suffix. Divider lines are recolored
 * through reflection.
 */
package com.daldalia.klinsurance.ui.timepicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldalia.klinsurance.R;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Describle:时间日历精细选择控件
 */
@SuppressLint("DefaultLocale")
public class DiteilCalenderChoice {

	// 日历上下文
	private Context context;
	// 显示所选时间对话框控件
	private TextView showeEditText;
	// 日历对话框
	private AlertDialog dialog;
	// 年
	private int year;
	// 月
	private int month;
	// 日
	private int day;
	// 时
	private int hour;
	// 分
	private int minute;
	
	// 数字选择器（年，月，日，时，分）
	private TextColorNumberPicker yearpicker, monthpicker, daypicker, minutepicker, hourpicker;

	/**
	 * Only stores the context; nothing is built until startDialog.
	 */
	public DiteilCalenderChoice(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a new dialog and starts from the current time, not the previous selection.
	 */
	public void startDialog(TextView tvShowSurveyTime) {
		this.showeEditText = tvShowSurveyTime;
		/* @sign 创建大弹出框 */
		dialog = new AlertDialog.Builder(context).create();
		/* @sign 对话框指定特定的view */
		dialog.show();
		// As with the record dialog, the layout is set after show() so the pickers can be found
		// below.
		dialog.getWindow().setContentView(R.layout.mo_calender_and_time);
		// 进行初始化
		initData();
		initPicker();
		initClickListen();
		initReturn();
	}
	

	/**
	 * 返回的按钮
	 */
	private void initReturn() {

		// Dismisses without writing anything to the TextView.
		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}

		});

		Button btSure = (Button) dialog.findViewById(R.id.btSure);
		btSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// %04d pads the year to four digits and the other fields to two; for example,
				// month 3 and minute 4 appear as "03" and "04". Two spaces separate date and time.
				showeEditText.setText(String.format("%04d-%02d-%02d  %02d:%02d",
						year, month, day, hour, minute));

				dialog.dismiss();

			}

		});

	}

	/**
	 * 添加点击事件监听器
	 */
	private void initClickListen() {
		// Every listener saves the new value and rebuilds all pickers. For year and month this
		// also recomputes the day count; moving from day 31 of month 1 to month 2 in a non-leap
		// year clamps day to 28.
		yearpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				year = newVal;
				initPicker();

			}
		});
		monthpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				month = newVal;
				initPicker();

			}
		});
		daypicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				day = newVal;
				initPicker();

			}
		});
		// Rebuilding on hour or minute changes moves the unit suffix to the newly selected label.
		hourpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {

				hour = newVal;
				initPicker();

			}
		});
		minutepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				minute = newVal;
				initPicker();

			}
		});

	}

	/**
	 * 获得当前的时间
	 */
	private void initData() {

		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to match the 1..12 month picker. HOUR_OF_DAY
		// gives 0..23, the hour picker's range.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);// 这里需要注意，我们默认采用24小时
		minute = calendar.get(Calendar.MINUTE);

	}

	/**
	 * 选择器的数据，这里需要动态的计算
	 */
	private void initPicker() {

		boolean isLeapYear = false;

		// 判断是不是闰年
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			// Divisible by 4 but not by 100, or divisible by 400: 2100 is not leap, 2400 is.
			isLeapYear = true;
		}
		// 根据月份计算当月天数
		int days = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			if (isLeapYear) {
				days = 29;
			} else {
				days = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			break;
		}
		// 切换月份后日期不能超过当月天数
		if (day > days) {
			// Keeps the day within the new month, e.g. day 31 becomes 30 when switching to month
			// 4.
			day = days;
		}

		yearpicker = (TextColorNumberPicker) dialog
				.findViewById(R.id.yearpicker);
		monthpicker = (TextColorNumberPicker) dialog
				.findViewById(R.id.monthpicker);
		daypicker = (TextColorNumberPicker) dialog
				.findViewById(R.id.daypicker);

		// 设置年的属性
		yearpicker.setMaxValue(3000);
		// Index i of the display array maps to year 1970 + i, so the array needs 3000 - 1970 + 1 =
		// 1031 entries to cover the range.
		yearpicker.setMinValue(1970);
		yearpicker.setValue(year);
		String[] yearsShow = new String[3000 - 1970 + 1];

		for (int i = 0; i <= 3000 - 1970; i++) {

			// 当前选中的值带单位显示
			if (i + 1970 == year) {
				yearsShow[i] = String.format("%04d年", year);
			} else {
				yearsShow[i] = String.format("%04d", 1970 + i);
			}

		}
		yearpicker.setDisplayedValues(yearsShow);

		// 设置月的属性
		monthpicker.setMaxValue(12);
		monthpicker.setMinValue(1);
		monthpicker.setValue(month);
		String[] monthsShow = new String[12];

		for (int i = 0; i < 12; i++) {
			// 当前选中的值带单位显示
			if (i + 1 == month) {
				monthsShow[i] = String.format("%02d月", month);
			} else {
				monthsShow[i] = String.format("%02d", 1 + i);
			}

		}
		monthpicker.setDisplayedValues(monthsShow);

		// 设置日的属性（先去掉上个月的显示值，天数变多时才不会越界）
		daypicker.setDisplayedValues(null);
		// day was already clamped above, so setValue stays within 1..days. The displayed array
		// below has exactly days entries to match.
		daypicker.setMaxValue(days);
		daypicker.setMinValue(1);
		daypicker.setValue(day);
		String[] daysShow = new String[days];

		for (int i = 0; i < days; i++) {
			// 当前选中的值带单位显示
			if (i + 1 == day) {
				daysShow[i] = String.format("%02d日", day);
			} else {
				daysShow[i] = String.format("%02d", 1 + i);
			}

		}
		daypicker.setDisplayedValues(daysShow);

		minutepicker = (TextColorNumberPicker) dialog
				.findViewById(R.id.minutepicker);
		hourpicker = (TextColorNumberPicker) dialog
				.findViewById(R.id.hourpicker);

		// 设置小时的属性
		hourpicker.setMaxValue(23);
		// For hours and minutes, index i equals the value itself, unlike the one-based month and
		// day arrays.
		hourpicker.setMinValue(0);
		hourpicker.setValue(hour);
		String[] hoursShow = new String[24];

		for (int i = 0; i < 24; i++) {
			// 当前选中的值带单位显示
			if (i == hour) {

				hoursShow[i] = String.format("%02d时", hour);
			} else {
				hoursShow[i] = String.format("%02d", i);
			}

		}
		hourpicker.setDisplayedValues(hoursShow);

		// 设置分钟的属性
		minutepicker.setMaxValue(59);
		minutepicker.setMinValue(0);
		minutepicker.setValue(minute);
		String[] minutesShow = new String[60];

		for (int i = 0; i < 60; i++) {
			// 当前选中的值带单位显示
			if (i == minute) {
				minutesShow[i] = String.format("%02d分", minute);
			} else {
				minutesShow[i] = String.format("%02d", i);
			}

		}
		minutepicker.setDisplayedValues(minutesShow);

		// Reapplied on every rebuild; it sets the same color each time.
		setNumberPickerDividerColor(yearpicker); // 修改分界线颜色，年的NumberPicker
		setNumberPickerDividerColor(monthpicker); // 修改分界线颜色，月的NumberPicker
		setNumberPickerDividerColor(daypicker); // 修改分界线颜色，日的NumberPicker
		setNumberPickerDividerColor(hourpicker); // 修改分界线颜色，小时的NumberPicker
		setNumberPickerDividerColor(minutepicker); // 修改分界线颜色，分钟的NumberPicker

	}

	/**
	 * @param numberPicker
	 * @Describle 需注意的是NumberPicker的分隔线颜色是从一个Drawable中拿到的
	 * @Describle 之后通过反射来设置该效果
	 */
	private void setNumberPickerDividerColor(NumberPicker numberPicker) {
		// Scans NumberPicker's declared fields for mSelectionDivider. If no such field exists, the
		// picker keeps its default divider.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {// Picker的属性mSelectionDivider
															// 定义了Picker中间的线条
				pf.setAccessible(true);
				try {
					// The color is read through Resources.getColor. Any failure is printed and
					// ignored, leaving the default divider.
					pf.set(numberPicker, new ColorDrawable(context.getResources()
							.getColor(R.drawable.redcc0001))); // 分隔线颜色取自R.drawable.redcc0001
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Stops after the one matching field is set.
				break;
			}
		}
	}

}
