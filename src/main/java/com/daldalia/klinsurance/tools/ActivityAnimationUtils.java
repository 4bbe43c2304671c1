package com.daldalia.klinsurance.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.comm.Constants;

import java.io.Serializable;

/**
 * 跳转动画效果类
 */
@SuppressLint("NewApi")
@TargetApi(5)
public class ActivityAnimationUtils {
	/**
	 * 页面切换动画 ，并销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		execTransition(act, intent, animation);
	}

	/**
	 * 页面切换动画 ，根据flag判断是否销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, boolean fini) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		execTransition(act, intent, animation, fini);
	}

	/**
	 * 页面切换动画 ，并销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param property
	 *            需要传递的参数
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, HaitaoProperty property) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (property != null) {
			intent.putExtra(property.getKey(), property.getValue().toString());
		}
		execTransition(act, intent, animation);
	}

	/**
	 * 页面切换动画 ，根据flag判断是否销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param property
	 *            需要传递的参数
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, HaitaoProperty property, boolean fini) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (property != null) {
			intent.putExtra(property.getKey(), property.getValue().toString());
		}

		execTransition(act, intent, animation, fini);
	}

	/**
	 * 页面切换动画 ，并销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param property
	 *            需要传递的参数
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, HaitaoProperty... property) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (property != null) {
			for (int i = 0; property != null && i < property.length; i++) {
				intent.putExtra(property[i].getKey(), property[i].getValue()
						.toString());
			}
		}
		execTransition(act, intent, animation);
	}

	/**
	 * 页面切换动画 ，根据flag判断是否销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 * @param property
	 *            需要传递的参数
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, boolean fini, HaitaoProperty... property) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (property != null) {
			for (int i = 0; property != null && i < property.length; i++) {
				String proStr = HaiTaoCommonStrTools.getFormatStr(property[i]
						.getValue());
				intent.putExtra(property[i].getKey(), proStr);
			}
		}
		execTransition(act, intent, animation, fini);
	}

	/**
	 * 页面切换动画 ，根据flag判断是否销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param serialObject
	 *            需要传递的序列化对象
	 * @param serialName
	 *            序列化对象的参数名
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, Serializable serialObject, String serialName,
			boolean fini) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (serialObject != null) {
			intent.putExtra(serialName, serialObject);
		}
		execTransition(act, intent, animation, fini);
	}

	/**
	 * 页面切换动画 ，根据flag判断是否销毁当前页面
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param cls
	 *            跳转目标的class
	 * @param animation
	 *            跳转切换动画
	 * @param serialObject
	 *            需要传递的序列化对象
	 * @param flag
	 *            随序列化对象一起传递的标记
	 * @param serialName
	 *            序列化对象的参数名
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 */
	public static void commonTransition(Activity act, Class<?> cls,
			int animation, Serializable serialObject, int flag,
			String serialName, boolean fini) {
		Intent intent = new Intent(); // 带参数传递跳转页面
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(act.getApplicationContext(), cls);
		if (serialObject != null) {
			intent.putExtra(serialName, serialObject);
			intent.putExtra("flag", flag);
		}
		execTransition(act, intent, animation, fini);
	}

	/**
	 * 执行动画切换，并销毁当前activity
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param intent
	 *            封装此次跳转所有内容的intent
	 * @param animation
	 *            跳转切换动画 4 淡入淡出 5 左进右出 8、9 缩放切换，其他为淡入淡出
	 */
	@SuppressLint("NewApi")
	private static void execTransition(Activity act, Intent intent,
			int animation) {
		act.getApplicationContext().startActivity(intent); // 启动
		act.finish(); // 销毁当前activity
		switch (animation) {
		case Constants.Animation.FADE:
			// 淡入淡出
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.SLIDE_IN:
			// 左进右出
			act.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case Constants.Animation.FADE_NEW:
			act.overridePendingTransition(R.anim.zoom_fade_by_lq,
					R.anim.zoom_hold_by_lq);
			break;
		case Constants.Animation.CENTER_IN:
			act.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		default:
			// 找不到对应的时候，默认给个淡出淡入
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}

	/**
	 * 执行动画切换
	 * 
	 * @param act
	 *            跳转源activity，intent所在的activity
	 * @param intent
	 *            封装此次跳转所有内容的intent
	 * @param animation
	 *            跳转切换动画 1、2、4、5、6、8、9 均为淡入淡出，其他不设置动画
	 * @param fini
	 *            是否销毁当前页面 true 销毁
	 */
	private static void execTransition(Activity act, Intent intent,
			int animation, boolean fini) {
		act.getApplicationContext().startActivity(intent); // 启动
		if (fini)
			act.finish(); // 销毁当前activity
		switch (animation) {
		case Constants.Animation.PUSH_DOWN:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.PUSH_UP:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.FADE:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.SLIDE_IN:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.SLIDE_OUT:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.FADE_NEW:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case Constants.Animation.CENTER_IN:
			act.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			// 找不到对应的时候，不设置动画
			break;
		}
	}

	/**
	 * 显示长时间的Toast提示
	 * 
	 * @param ctx
	 *            上下文
	 * @param str
	 *            显示的字符串
	 */
	public static void commomToast(Context ctx, String str) {
		Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_LONG);
		toast.show();
	}
}
