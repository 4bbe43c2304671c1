/*
 * Adapter that shows survey records for one project as list rows and wires four buttons per row:
 * two open a stored document (downloading it first if no local copy exists), one opens the record
 * editor, and one asks the server to email the record. Downloads and email requests run on a plain
 * worker thread, then post a callback through a Handler created on the calling thread, which is
 * the UI thread when a button click starts it. The worker and the callback share the fields result
 * and alert, and both download paths share one local folder under external storage.
 */
package com.daldalia.klinsurance.activity.surveyRecord.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.activity.report.service.SendEmailService;
import com.daldalia.klinsurance.activity.surveyRecord.SurveyRecordAddActivity;
import com.daldalia.klinsurance.activity.user.LoginActivity;
import com.daldalia.klinsurance.comm.Constants;
import com.daldalia.klinsurance.http.DataBean;
import com.daldalia.klinsurance.http.HaiTaoHttpServiceHepler;
import com.daldalia.klinsurance.lication.MyApplication;
import com.daldalia.klinsurance.model.SurveyRecord;
import com.daldalia.klinsurance.tools.ActivityAnimationUtils;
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

/**
 * 踏勘记录列表页adapter
 */
@SuppressWarnings("all")
public class SurveyRecordAdapter extends BaseAdapter {
	
	/**
	 * Server reply from the last sendEmail call. The worker thread sets it before posting the
	 * callback, and the callback reads it.
	 */
	protected DataBean result;
	/**
	 * Loading dialog created lazily on first use, then reused by both getFile and sendEmail.
	 */
	protected UILoadingNormal alert = null;
	
	private List<SurveyRecord> list;
	private Context context;
	/**
	 * Prefix shown before each record number in the row title.
	 */
	private String projectName;

	public SurveyRecordAdapter(List<SurveyRecord> _list, Context _context, String _projectName) {
		this.list = _list;
		this.context = _context;
		this.projectName = _projectName;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView ivReportType;
		TextView tvReportTitle;
		TextView tvReportDetile;
		Button reportbt0;
		Button reportbt1;
		Button reportbt2;
		Button reportbt3;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The holder caches the row's child views so recycled rows skip repeated findViewById
		// lookups.
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_survey_record_item, null);
			viewHolder.ivReportType = (ImageView) convertView.findViewById(R.id.reportItemImg);
			viewHolder.tvReportTitle = (TextView) convertView.findViewById(R.id.reportItemTitle);
			viewHolder.tvReportDetile = (TextView) convertView.findViewById(R.id.reportItemDetile);
			viewHolder.reportbt0 = (Button) convertView.findViewById(R.id.reportbt0);
			viewHolder.reportbt1 = (Button) convertView.findViewById(R.id.reportbt1);
			viewHolder.reportbt2 = (Button) convertView.findViewById(R.id.reportbt2);
			viewHolder.reportbt3 = (Button) convertView.findViewById(R.id.reportbt3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bound field and listener below is reset on each call, so a recycled row never
		// keeps data or click targets from the position it showed before.
		viewHolder.ivReportType.setImageResource(R.drawable.report);
		// Title is projectName, an underscore, then the record number; for a project "P" and
		// record number 7 it reads "P_7".
		viewHolder.tvReportTitle.setText(projectName + "_" + list.get(position).getSurveyRecordNo());
		viewHolder.tvReportDetile.setText(HaiTaoCommonDateTools.getFormatDate("yyyy-MM-dd HH:mm:ss", list.get(position).getCreateTime()));

		// Opens the record's Excel-side file path; each listener captures the final position, so
		// it acts on this row's record.
		viewHolder.reportbt0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (HaiTaoCommonStrTools.isNotEmpty(list.get(position).getSurveyExcelFile())) {
					// Keeps only the part after the last slash as the local file name: "a/b/c.doc"
					// gives "c.doc", and a path with no slash gives the whole string because
					// lastIndexOf returns -1.
					String wordName = list.get(position).getSurveyExcelFile().substring(list.get(position).getSurveyExcelFile().lastIndexOf("/") + 1);
					boolean isExite = isWordExite(wordName);
					if (isExite) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// NEW_TASK lets startActivity work even when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						File file = new File(Environment.getExternalStorageDirectory() + "/kunlunDload/" + wordName);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "application/msword");
						context.startActivity(intent);
					} else {
						// No local copy yet: download it, and getFile opens it once the download
						// finishes.
						getFile(list.get(position).getSurveyExcelFile(), wordName);
					}

				} else {
					Toast.makeText(context, "尚未生成记录，请先生成", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same open-or-download flow as the first button, but for the record file path.
		viewHolder.reportbt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (HaiTaoCommonStrTools.isNotEmpty(list.get(position).getSurveyRecordFile())) {
					String wordName = list.get(position).getSurveyRecordFile().substring(list.get(position).getSurveyRecordFile().lastIndexOf("/") + 1);
					boolean isExite = isWordExite(wordName);
					if (isExite) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						File file = new File(Environment.getExternalStorageDirectory() + "/kunlunDload/" + wordName);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "application/msword");
						context.startActivity(intent);
					} else {
						getFile(list.get(position).getSurveyRecordFile(), wordName);
					}

				} else {
					Toast.makeText(context, "尚未生成记录，请先生成", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens the add screen in edit mode, passing the record and project ids so it can load the
		// existing record.
		viewHolder.reportbt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentToSurveyRecordAddActivity = new Intent(context, SurveyRecordAddActivity.class);
				intentToSurveyRecordAddActivity.putExtra("surveyRecordId", list.get(position).getSurveyRecordId());
				intentToSurveyRecordAddActivity.putExtra("projectId", list.get(position).getProjectId());
				intentToSurveyRecordAddActivity.putExtra("isEdite", true);
				context.startActivity(intentToSurveyRecordAddActivity);
			}
		});
		viewHolder.reportbt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Emailing is allowed only once a record file exists, the same check the second
				// button makes.
				if (HaiTaoCommonStrTools.isNotEmpty(list.get(position).getSurveyRecordFile())) {
					sendEmail("3", list.get(position).getSurveyRecordId());
				}else{
					Toast.makeText(context, "尚未生成记录，请先生成", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
	
	
	/**
	 * 判断word文件是否存在
	 * @param wordName 文件名称
	 * @return
	 */
	public boolean isWordExite(String wordName) {
		// Only checks that a file with this name exists in the download folder, not that it is
		// complete; the download code deletes partial files so this check stays meaningful.
		File path = new File(Environment.getExternalStorageDirectory()+"/kunlunDload");
		File file = new File(path.getPath(), wordName);
		return file.exists();
	}

	/**
	 * 下载word文件
	 * @param path 路径
	 * @param name 文件名称
	 */
	public void getFile(final String path, final String name) {
		if (null == alert) {
			alert = new UILoadingNormal(context);
		}
		// The dialog stays up until the posted callback dismisses it, on success or failure.
		alert.updateViewByLoading("正在加载");
		alert.showDialog();
		// Bound to the calling thread's looper, so callBack runs there rather than on the worker
		// thread.
		final Handler handler = new Handler();
		final Runnable callBack = new Runnable() {
			public void run() {
				try {
					if (null != alert) {
						alert.dismiss();
					}
					// The download reports no error to its caller, so the file's presence is the
					// only sign that it succeeded.
					if (!isWordExite(name)) { // 下载失败
						Toast.makeText(context, "文件下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					File file = new File(Environment.getExternalStorageDirectory() + "/kunlunDload/" + name);
					Uri uri = Uri.fromFile(file);
					intent.setDataAndType(uri, "application/msword");
					context.startActivity(intent);
				} catch (Exception e) {
					if (null != alert) {
						alert.dismiss();
					}
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					donwLoadWord(path, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted whether or not the download threw, so the dialog is always dismissed.
				handler.post(callBack);
			};
		};
		thread.start();

	}
	
	/**
	 * 发送邮件
	 * @param type
	 * @param surveyRecordId
	 */
	public void sendEmail(final String type, final String surveyRecordId) {
		if (null == alert) {
			alert = new UILoadingNormal(context);
		}
		// The update text is set before showing, so a dialog reused from getFile does not keep the
		// old loading text.
		alert.updateViewByLoading("正在发送");
		alert.showDialog();
		final Handler handler = new Handler();
		final Runnable callBack = new Runnable() {
			public void run() {
				try {
					if (null != alert) {
						alert.dismiss();
					}
					// Branches in order: success shows the returned data; an "error_token" message
					// clears the saved user id and name and moves to login; a null reply shows a
					// generic data error; any other failure shows the server's message.
					if (null != result && result.isSuccess()) { // 成功
						Toast.makeText(context, result.getData().toString(), Toast.LENGTH_SHORT).show();
					} else if (null != result && !result.isSuccess() && null != result.getErrorMsg() && result.getErrorMsg().toString().equals("error_token")) {
						Toast.makeText(context, context.getResources().getString(R.string.token_erro), Toast.LENGTH_SHORT).show();
						MyApplication.getInstance().getSpUtil().setUserId("");
						MyApplication.getInstance().getSpUtil().setUserName("");
						// Needs context to be an Activity; otherwise the cast throws and the catch
						// below only dismisses the dialog.
						ActivityAnimationUtils.commonTransition(((Activity) context), LoginActivity.class, Constants.Animation.FADE);
					} else if (null == result) {
						Toast.makeText(context, context.getResources().getString(R.string.data_erro), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, result.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (null != alert) {
						alert.dismiss();
					}
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					// A thrown exception leaves result unchanged, and the callback still runs.
					result = new SendEmailService().uploadReport(context, type, surveyRecordId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(callBack);
			};
		};
		thread.start();
	}
	
	
	/**
	 * Downloads a server-relative path to the download folder under the given name, sending the
	 * saved token, user id and session cookie as request headers. Any failure is caught inside and
	 * the partial file is removed, so callers learn of failure only by checking whether the file
	 * exists.
	 */
	public void donwLoadWord(String fullUrl, String wordName) throws IOException {  
        String accessValue = null;
        HttpURLConnection httpConnection = null;  
        InputStream is = null;  
        FileOutputStream fos = null;  
        int current_postion = 0; 
        try {  
            if(MyApplication.getInstance().getSpUtil().getToken()!=null){
            	accessValue = MyApplication.getInstance().getSpUtil().getToken();
            }  
            // fullUrl is appended to the fixed service base, so it must be a path relative to that
            // base.
            URL url = new URL("https://app.survey-service.example:8092/klinsurance-service/"+fullUrl);  
            httpConnection = (HttpURLConnection) url.openConnection();  
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");  
            httpConnection.setRequestProperty("Cookie", "JSESSIONID="+HaiTaoHttpServiceHepler.JSESSIONID);  
            httpConnection.setRequestProperty("token", accessValue);
    		httpConnection.setRequestProperty("userId",MyApplication.getInstance().getSpUtil().getUserId());
            if (current_postion > 0) {  
                // 当前进度不为0，通过RANGE告诉服务器从现在的位置继续请求  
                httpConnection.setRequestProperty("RANGE", "bytes=" + current_postion + "-");  
            }  
            // Connect timeout is 10 seconds and read timeout 20 seconds; either one expiring
            // throws, and the catch deletes the partial file.
            httpConnection.setConnectTimeout(10000);  
            httpConnection.setReadTimeout(20000);  
  
            // 404 is thrown so it reaches the cleanup in the catch; other error codes make
            // getInputStream throw an IOException that is caught the same way.
            if (httpConnection.getResponseCode() == 404) {  
                throw new Exception("fail!");  
            }  
            is = httpConnection.getInputStream();  
  
            String path = Environment.getExternalStorageDirectory()+"/kunlunDload";  
            File pathFile = new File(path);  
            if(!pathFile.exists()){  
            	// mkdir creates only the last folder level, which is enough because the external
            	// storage root already exists.
            	pathFile.mkdir();  
            }  
            // 创建文件，已存在则覆盖  
            fos = new FileOutputStream(path + "/" + wordName, false);  
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[4096];  
            int len = 0;
            while ((len = is.read(buf)) > 0) {  
                fos.write(buf, 0, len);  
            } 
        } catch (Exception e) {  
            e.printStackTrace();  
            // 未下载完整的文件不留下，否则以后会被当作已下载的文件打开
            new File(Environment.getExternalStorageDirectory() + "/kunlunDload/" + wordName).delete();
        } finally {   
         
            // Each resource is released only if it was opened; a close failure here is not caught
            // and propagates to getFile's worker thread, which catches it.
            if (null != httpConnection) {  
            	httpConnection.disconnect();  
            }  
            if (null != is) {  
                is.close();  
            }  
            if (null != fos) {  
                fos.close();  
            }  
        }  
    }
}
