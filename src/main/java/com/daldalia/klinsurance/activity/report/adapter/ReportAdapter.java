/*
 * Lists reports as rows with an icon, title, formatted creation time, an optional checkbox and
 * three buttons: view, edit and email. A type of 1 selects brief-report behaviour throughout
 * (icon, edit activity, email type "1"); any other value means full reports. Viewing opens a local
 * Word file in the kunlunDload folder on external storage, downloading it first on a background
 * thread when it is absent. Emailing also runs on a background thread. Both background paths show
 * the shared alert dialog, then post a callback through a Handler that dismisses it and reports
 * the outcome on the calling thread.
 */
package com.daldalia.klinsurance.activity.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.CreatReportActivity;
import com.daldalia.klinsurance.activity.report.CreatSimReportAcitivty;
import com.daldalia.klinsurance.activity.report.fragment.ReportInfo;
import com.daldalia.klinsurance.activity.report.service.SendEmailService;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.tools.HaiTaoCommonDateTools;
import com.daldalia.klinsurance.tools.HaiTaoCommonStrTools;
import com.daldalia.klinsurance.ui.UILoadingNormal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ReportAdapter extends BaseAdapter {
	private Context context;
	private List<ReportInfo> list;
	/**
	 * 1 for brief reports, anything else for full reports; fixed for the adapter's lifetime.
	 */
	private int type;
	private Boolean isShowCheck;
	/**
	 * One loading dialog, created lazily and reused by getFile and sendEmail.
	 */
	protected UILoadingNormal alert = null;
	/**
	 * Set by the email worker thread and read by the callback that thread posts.
	 */
	protected DataBean result;

	public ReportAdapter(Context context, List<ReportInfo> list,
			int type, Boolean isShowCheck) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.isShowCheck = isShowCheck;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_report_main_item, null);
			viewHolder.ivReportType = (ImageView) convertView
					.findViewById(R.id.reportItemImg);
			viewHolder.tvReportTitle = (TextView) convertView
					.findViewById(R.id.reportItemTitle);
			viewHolder.tvReportDetile = (TextView) convertView
					.findViewById(R.id.reportItemDetile);
			viewHolder.checkSimReport = (CheckBox) convertView
					.findViewById(R.id.checkSimReport);
			viewHolder.reportbt1 = (Button) convertView
					.findViewById(R.id.reportbt1);
			viewHolder.reportbt2 = (Button) convertView
					.findViewById(R.id.reportbt2);
			viewHolder.reportbt3 = (Button) convertView
					.findViewById(R.id.reportbt3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (type == 1) {
			viewHolder.ivReportType.setImageResource(R.drawable.simplereport);
		} else {
			viewHolder.ivReportType.setImageResource(R.drawable.report);
		}
		if (isShowCheck) {
			viewHolder.checkSimReport.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkSimReport.setVisibility(View.GONE);
		}
		// Every row sets the checkbox state even when it is hidden, so a recycled row never keeps
		// another report's check.
		viewHolder.checkSimReport.setChecked(list.get(position).getIsChecked());
		viewHolder.tvReportTitle.setText(list.get(position).getReportTitle());
		viewHolder.tvReportDetile.setText(HaiTaoCommonDateTools
				.getFormatDate("yyyy-MM-dd HH:mm:ss", list.get(position)
						.getCreateTime()));
		viewHolder.reportbt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name is the text after the last slash of the server path, e.g.
				// "reports/a.doc" gives "a.doc". With no slash, lastIndexOf returns -1 and the
				// whole path is used. An existing local copy is opened directly; otherwise it is
				// downloaded first.
				if (HaiTaoCommonStrTools.isNotEmpty(list.get(position)
						.getReportFile())) {
					String fileName = list.get(position).getReportFile()
							.substring(
									list.get(position).getReportFile()
											.lastIndexOf("/") + 1);
					if (isWordExite(fileName)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// NEW_TASK lets startActivity work even when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory()
								+ "/kunlunDload/" + fileName));
						intent.setDataAndType(uri, "application/msword");// 这里是设置文件类型
						context.startActivity(intent);
					} else {
						getFile(list.get(position).getReportFile(), fileName);
					}
				} else {
					// Without a server file path there is nothing to open, so a toast asks the
					// user to generate the brief (type 1) or the report first.
					if (type == 1) {
						Toast.makeText(context, "尚未生成简报，请先生成",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "尚未生成报告，请先生成",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		viewHolder.reportbt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brief reports are edited in CreatSimReportAcitivty under the extra briefingId,
				// full reports in CreatReportActivity under reportId; both pass isEdite as true.
				if (type == 1) {
					Intent intentToCreatSimReportActivity = new Intent(context,
							CreatSimReportAcitivty.class);
					intentToCreatSimReportActivity.putExtra("briefingId", list
							.get(position).getReportId());
					intentToCreatSimReportActivity.putExtra("isEdite", true);
					context.startActivity(intentToCreatSimReportActivity);
				} else {
					Intent intentToCreatReportActivity = new Intent(context,
							CreatReportActivity.class);
					intentToCreatReportActivity.putExtra("reportId", list
							.get(position).getReportId());
					intentToCreatReportActivity.putExtra("isEdite", true);
					context.startActivity(intentToCreatReportActivity);
				}

			}
		});
		viewHolder.reportbt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is only requested once a report file exists; the type string "1" or "2"
				// sent to the service mirrors the adapter's type.
				if (type == 1) {
					if (HaiTaoCommonStrTools.isNotEmpty(list.get(position)
							.getReportFile())) {
						sendEmail("1", list.get(position).getReportId());

					} else {
						Toast.makeText(context, "尚未生成简报，请先生成",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (HaiTaoCommonStrTools.isNotEmpty(list.get(position)
							.getReportFile())) {
						sendEmail("2", list.get(position).getReportId());
					} else {
						Toast.makeText(context, "尚未生成报告，请先生成",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivReportType;
		TextView tvReportTitle;
		TextView tvReportDetile;
		CheckBox checkSimReport;
		Button reportbt1;// 查看
		Button reportbt2;// 编辑
		Button reportbt3;// 发邮件
	}

	/**
	 * Checks only that a file with this name exists in the download folder, without looking at its
	 * content.
	 */
	public boolean isWordExite(String name) {
		File updateDir = new File(Environment.getExternalStorageDirectory()
				+ "/kunlunDload");
		File updateFile = new File(updateDir.getPath(), name);
		return updateFile.exists();
	}

	/**
	 * Must be called on a thread with a Looper, such as the UI thread from a click, because the
	 * Handler binds to the caller's thread and the callback runs there.
	 */
	public void getFile(final String path, final String name) {
		if (alert == null) {
			alert = new UILoadingNormal(context);
		}
		alert.updateViewByLoading("正在加载");
		alert.showDialog();
		final Handler handler = new Handler();
		final Runnable callBack = new Runnable() {
			public void run() {
				try {
					if (alert != null) {
						alert.dismiss();
					}
					// donwLoadWord deletes the file when anything fails, so a missing file here is
					// the failure signal.
					if (!isWordExite(name)) {
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/kunlunDload/"
							+ name));
					intent.setDataAndType(uri, "application/msword");// 这里是设置文件类型
					context.startActivity(intent);
				} catch (Exception e) {
					if (alert != null) {
						alert.dismiss();
					}
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					donwLoadWord(path, name);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Posted whether or not the download threw, so the dialog is dismissed after a
				// failure too.
				handler.post(callBack);
			}
		};
		thread.start();
	}

	/**
	 * The type parameter shadows the field and is the string passed to SendEmailService; the
	 * thread-and-callback flow matches getFile.
	 */
	public void sendEmail(final String type, final String reportId) {

		if (alert == null) {
			alert = new UILoadingNormal(context);
		}
		alert.updateViewByLoading("正在发送");
		alert.showDialog();
		final Handler handler = new Handler();
		final Runnable callBack = new Runnable() {
			public void run() {
				try {
					if (alert != null) {
						alert.dismiss();
					}
					// On success the toast shows the response data. Otherwise it shows the
					// server's error message, or a default failure text when there is no result or
					// no message.
					if (result != null && result.isSuccess()) {
						Toast.makeText(context, result.getData().toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, result != null && result.getErrorMsg() != null ? result.getErrorMsg()
								.toString() : "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (alert != null) {
						alert.dismiss();
					}
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {

					result = new SendEmailService().uploadReport(context,
							type, reportId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				handler.post(callBack);
			}
		};
		thread.start();
	}

	/**
	 * Streams the file at the server path to kunlunDload/name on external storage, overwriting any
	 * existing copy.
	 */
	public void donwLoadWord(String path, String name) throws IOException {
		int currentSize = 0;
		int readsize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		String token = null;
		try {
			// Token and userId come from the app's stored preferences, and the JSESSIONID held by
			// the HTTP helper is sent as a cookie.
			if (MyApplication.getInstance().getSpUtil().getToken() != null) {
				token = MyApplication.getInstance().getSpUtil().getToken();
			}
			// The relative path from the report record is appended to a fixed service base URL.
			String detailPoUrl = "https://api.claims.example:8092/claims-service/" + path;
			URL url = new URL(detailPoUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setRequestProperty("Cookie", "JSESSIONID="
					+ HaiTaoHttpServiceHepler.JSESSIONID);
			httpConnection.setRequestProperty("token", token);
			httpConnection.setRequestProperty("userId", MyApplication
					.getInstance().getSpUtil().getUserId());
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			// Allows 10 seconds to connect and 20 seconds per read before a timeout exception.
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			int responseCode = httpConnection.getResponseCode();
			// A 404 becomes an exception so it takes the same cleanup path as other failures.
			if (responseCode == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			String path1 = Environment.getExternalStorageDirectory()
					+ "/kunlunDload";
			File file = new File(path1);
			// mkdir creates only this one folder under the storage root.
			if (!file.exists()) {
				file.mkdir();
			}
			fos = new FileOutputStream(path1 + "/" + name, false);
			byte[] buffer = new byte[4096];
			readsize = 0;
			// Copies in 4096-byte chunks until read signals end of stream.
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// 下载未完成，删掉残缺文件，下次点击重新下载
			new File(Environment.getExternalStorageDirectory() + "/kunlunDload/" + name).delete();
		} finally {
			// Cleanup runs after success and failure alike; a failure while closing propagates as
			// the declared IOException, which getFile's worker thread catches.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
