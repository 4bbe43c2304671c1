/*
 * Shows a voice dictation dialog that uses the iFlytek SpeechRecognizer to turn speech into text
 * and merge it into a caller's EditText. The constructor sets up SpeechUtility and the recognizer.
 * startRecordDialog shows the layout, binds the view fields and wires the buttons. Tapping the mic
 * calls stop(), clears old fragments, applies setParam and starts listening with
 * mRecognizerListener. That listener's callbacks start the icon animation timer in updateIconView
 * and collect fragments in printResult. The view fields are only bound by startRecordDialog, so it
 * must run before stop() or any callback; stop() halts the recognizer and timer and resets the
 * hint and icon.
 */
package com.daldalia.klinsurance.ui.recordalert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalia.klinsurance.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describle:点击录音按钮提示弹出框
 * 
 */
public class RecordAlertDialog {


	// 录音提示框
	private AlertDialog dialogRecord;
	// 录音按钮
	private ImageView btnRecord;
	// 录音图标提示变化
	private int iconViewTimes = 0;
	// 录音时间
	private long startTime;
	// 要初始化的文本编辑框
	private EditText needInitEdit;
	// 录音内容
	private TextView recordContent;
	// 上下文
	private Context context;
	// 正在录音提示
	private TextView hold_on_record;
	// 重新录音
	private Button btnRestart;
	// 取消
	private Button btnCancel;
	// 确认
	private Button btnSure;
	// 定时器
	private Timer mTimer;

	// 语音听写器
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

		}
	};

	int ret = 0; // 函数调用返回值

	/**
	 * SpeechUtility is created with the app id before createRecognizer, because the recognizer is
	 * built on that registered utility.
	 */
	public RecordAlertDialog(Context context) {
		this.context = context;
		// 初始化识别无UI识别对象
		// 应用领域参数设置
		String appid = "appid=YOUR_APP_ID";
		// 将参数转化为String数据 设置各种参数
		SpeechUtility.createUtility(context, appid);
		// 创建语音识别
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
	}

	/**
	 * @param needInitEdit
	 */
	public void startRecordDialog(EditText needInitEdit) {
		// Each call builds a fresh dialog and rebinds every view field, so stop() and the
		// callbacks always act on the latest dialog.
		this.needInitEdit = needInitEdit;
		/* @sign 创建大弹出框 */
		dialogRecord = new AlertDialog.Builder(context).create();
		/* @sign 对话框指定特定的view */
		dialogRecord.show();
		// The custom layout is put on the window after show(), which creates the dialog's default
		// content. The findViewById calls below work only once this layout is in place.
		dialogRecord.getWindow().setContentView(R.layout.alert_record_view);

		btnRecord = (ImageView) dialogRecord.findViewById(R.id.imgBtnRecord);
		recordContent = (TextView) dialogRecord
				.findViewById(R.id.tvShowRecordContent);
		hold_on_record = (TextView) dialogRecord
				.findViewById(R.id.hold_on_record);
		btnCancel = (Button) dialogRecord.findViewById(R.id.cancelRecordBtn);
		btnRestart = (Button) dialogRecord.findViewById(R.id.restartRecordBtn);
		btnSure = (Button) dialogRecord.findViewById(R.id.sureRecordBtn);

		final ImageView closeAlert = (ImageView) dialogRecord
				.findViewById(R.id.close_alert);
		/* @达到关闭大弹出框 */
		closeAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops recognition and the icon timer before dismissing, so no later tick or
				// callback keeps updating views of a closed dialog.
				stop();
				dialogRecord.dismiss();
			}

		});

		// Stops the session and clears only the recognized text. The dialog stays open and the
		// target field is not touched.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
				recordContent.setText(null);
			}
		});

		// Replaces the whole target field with the recognized text, then stops and closes.
		btnRestart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordAlertDialog.this.needInitEdit.setText(recordContent
						.getText());
				stop();
				dialogRecord.dismiss();
			}
		});
		// Appends the recognized text to what the field already holds; for example, a field with
		// "abc" and a result of "de" becomes "abcde".
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RecordAlertDialog.this.needInitEdit.getText().length() > 0) {
					RecordAlertDialog.this.needInitEdit
							.setText(RecordAlertDialog.this.needInitEdit
									.getText().toString()
									+ recordContent.getText().toString());
				} else {
					RecordAlertDialog.this.needInitEdit.setText(recordContent
							.getText());
				}
				stop();
				dialogRecord.dismiss();
			}
		});
		btnRecord.setOnClickListener(new RecordTouchListener());
	}

	/**
	 * 停止语音转文字监听定时器
	 */
	private void stop() {
		// mTimer stays null until the first onBeginOfSpeech, hence the check. A cancelled Timer
		// can't be reused, so updateIconView creates a new one each session.
		if (null != mIat) {
			// 停止录音
			mIat.stopListening();
		}
		if(null != mTimer){
			mTimer.cancel();
		}

		hold_on_record.setText(context.getResources().getString(
				R.string.hold_on_record));
		btnRecord.setImageResource(R.drawable.recoding);

	}

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// 设置语言-----应用领域（shopping,video,zh_cn(语言),en_us）
		mIat.setParameter("domain", "iat");
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin ");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "2000");

		// 设置标点符号,默认:1(有标点)
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format", "wav");
		// The path joins the storage root with a fixed relative name, so every session is given
		// the same file.
		mIat.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		/**
		 * 语音识别开始的回调
		 */
		@Override
		public void onBeginOfSpeech() {

			// 开启定时器对录音图标进行变化
			updateIconView();
		}

		/**
		 * 语音识别出错/识别中断的回调
		 */
		@Override
		public void onError(SpeechError error) {
			// On error the recognizer and timer stop and the UI resets; text already in
			// recordContent is kept.
			stop();
		}

		/**
		 * 语音识别结束的回调
		 */
		@Override
		public void onEndOfSpeech() {
			// Resets the icon and hint as soon as speech ends; recognized text is handled
			// separately in onResult.
			stop();
		}

		/**
		 * 返回识别结果的回调
		 */
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// isLast tells printResult whether this fragment ends the utterance and the joined
			// text may be shown.
			printResult(results, isLast);
		}

		/**
		 * 录音时，音频底层的回调，可获得录音数据BufferData
		 */
		@Override
		public void onVolumeChanged(int volume, byte[] data) {

		}

		/**
		 * 会话事件，可通data中通过“sid”的值得到对应的录音文件
		 */
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 录音图标响应事件
	 * 
	 * @Describle 录音过程对于按钮的响应 录音过程不同样式显示 录音时间统计
	 * 
	 */
	class RecordTouchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Calling stop() first ends any running session and timer, so a second tap starts
			// cleanly. startTime is used by the timer task, and clearing mIatResults keeps
			// fragments of the previous session out of the new text.
			stop();

			hold_on_record.setText(context.getResources().getString(
					R.string.stare_on_record));

			// 获取开始时间
			startTime = System.currentTimeMillis();
			// 清空之前的录音内容
			mIatResults.clear();

			// 设置参数
			setParam();
			/* @Describle 相对应语音识别文字 */
			mIat.startListening(mRecognizerListener);

		}
	}

	/**
	 * 听写结果解析
	 * 
	 * @param results
	 * @param isLast
	 */
	private void printResult(RecognizerResult results, boolean isLast) {
		// 自定义方法:解析听写的json结果
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;

		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// Each result's "sn" field orders the fragments. If parsing fails, sn stays null, and
			// the map accepts null as a key.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The map keeps insertion order, and a repeated sn replaces its earlier fragment instead
		// of duplicating it.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Joins all fragments in arrival order; for example, fragments "ab" then "c" give "abc".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		// 满足条件最终的检测结果赋值到txt文本中
		if (isLast) {
			// Only the last result updates the view, appending to earlier text; "x" plus "abc"
			// becomes "xabc".
			if (recordContent.getText().length() > 0) {
				recordContent.setText(recordContent.getText().toString()
						+ resultBuffer.toString());
			} else {
				recordContent.setText(resultBuffer.toString());
			}
		}
	}

	/**
	 * 更新麦克风图标
	 * 
	 * @Describle定义成一个handler进行异步刷新
	 */
	@SuppressLint("HandlerLeak")
	public void updateIconView() {
		mTimer = new Timer();
		// The Handler is bound to the Looper of the thread calling updateIconView, so the image
		// changes run there and not on the Timer thread.
		final Handler handleProgress = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The counter cycles 1, 2, 3 and resets to 0 after 3, so record1 to record3 repeat
				// every three ticks (900 ms). It is not reset by stop(), so a new session resumes
				// mid-cycle.
				iconViewTimes++;
				// 当定时器循环1次时修改图标样式1
				switch (iconViewTimes) {
				case 1:
					btnRecord
							.setImageResource(R.drawable.record1);
					break;
				case 2:
					btnRecord
							.setImageResource(R.drawable.record2);
					break;
				case 3:
					btnRecord
							.setImageResource(R.drawable.record3);
					break;
				default:
					break;
				}

				if (iconViewTimes == 3) {
					iconViewTimes = 0;
				}
			}
		};
		/* @sign 定义TimerTask对象 */
		TimerTask mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// 获取当前时间
				long afterTime = System.currentTimeMillis();
				// Elapsed time over 2000 ms becomes 2-second units rounded up: 4500 ms gives 2 + 1
				// = 3, and 4000 ms gives exactly 2. At or under 2000 ms it stays in milliseconds.
				long usedTime = afterTime - startTime;
				if (usedTime > 2000) {
					if (usedTime % 2000 == 0) {
						usedTime = usedTime / 2000;
					} else {
						usedTime = usedTime / 2000 + 1;
					}
				}
				// Hands the tick to the Handler, because views may only be changed from its
				// thread.
				handleProgress.sendEmptyMessage(0);
			}

		};
		// Fires immediately and then every 300 ms until stop() cancels mTimer.
		mTimer.schedule(mTimerTask, 0, 300);// 每次刷新图标

	}
}
