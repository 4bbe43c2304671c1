/*
 * Background service that installs or downloads the app update APK described by the
 * MobileAppVersion in the App extra. onStartCommand looks for <version>.apk in the kunlunDload
 * folder on external storage. If that file's length equals the recorded total size, it opens the
 * package installer at once. Otherwise it posts a progress notification and starts updateRunnable
 * on a new thread. The runnable downloads through downloadUpdateFile, which updates the same
 * notification as the percentage grows. It then saves the server's content length into the version
 * record and signals updateHandler, which turns the notification into an install or failure
 * notice. App, updateDir, updateFile and the notification objects are shared by these three paths.
 */
package com.daldalia.klinsurance.activity.welcome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.daldalia.klinsurance.R;
import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.MobileAppVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class UpdateService extends Service {
    /**
     * Replaced by the extra in onStartCommand. After a download its total size is set and it is
     * saved to the database, and that saved size is what the file check compares against on a
     * later start.
     */
    private MobileAppVersion App=new MobileAppVersion();
    private File updateDir = null;
    private File updateFile = null;
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * Content length reported by the server, set in downloadUpdateFile. It is -1 when the server
     * sends none.
     */
    private int updateTotalSize = 0;
    /**
     * Chosen at random for each download, then reused for every progress, completion and failure
     * update of that download.
     */
    private static int notifyId=0;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
            return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	App=(MobileAppVersion) intent.getSerializableExtra("App");
            // Nothing is done without mounted external storage, since the APK is kept there.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            	// Stays -1 if the file is missing or cannot be read, which forces a fresh
            	// download.
            	int  tempTotalSize=-1;
            	try {
            		updateDir = new File(Environment.getExternalStorageDirectory()+"/kunlunDload");
            		if (!updateDir.exists()) {
            			updateDir.mkdir();
            		}
            		updateFile = new File(updateDir.getPath(),String.valueOf(App.getAppVersion())+".apk");
					if(updateFile.exists()){
						FileInputStream fis=new FileInputStream(updateFile);
						try {
							// For a local file stream, available() is used as the file's byte
							// length.
							tempTotalSize=fis.available();
						} finally {
							fis.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
            	// Example: a recorded total of 5,242,880 and a file of the same length means an
            	// earlier download finished, so the installer opens directly. A partial or empty
            	// file, or a recorded total of 0, falls through to downloading again.
            	if(updateFile.exists()&&tempTotalSize>0&&App.getTotalSize()>0&&tempTotalSize==App.getTotalSize()){
            		try {
            			Uri data=Uri.fromFile(updateFile);  
                        Intent inte = new Intent();
                        inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        inte.setAction(android.content.Intent.ACTION_VIEW); 
                        String type = "application/vnd.android.package-archive"; 
                        inte.setDataAndType(data, type);  
                        UpdateService.this.startActivity(inte);  
            		} catch (Exception e) {
            			// If launching the installer throws, the user is asked to delete the
            			// stored APK by hand so that a later start downloads it again.
            			Toast.makeText(UpdateService.this, "请先删除SD卡中kunlunDload文件夹下名为:"+App.getAppVersion()+".apk的文件", Toast.LENGTH_SHORT).show();
            		}
            	}
        		else{
		            try{
		            	
						updateNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
						updateNotification = new Notification();
						updateIntent = new Intent(this, MainActivity.class);
						// Tapping the progress notification returns to MainActivity. On completion
						// the handler swaps this for an install intent.
						updatePendingIntent = PendingIntent.getActivity(this, 0,updateIntent, 0);
						notifyId=new Random(System.currentTimeMillis()).nextInt();
						updateNotification.icon = R.drawable.ic_launcher;
		            	updateNotification.tickerText = "开始下载";
		            	updateNotification.setLatestEventInfo(this, this.getResources().getString(R.string.app_name), "0%", updatePendingIntent);
		            	updateNotificationManager.notify(notifyId, updateNotification);
		            
					}catch(Exception e){
					e.printStackTrace();
					}
				    // The download runs off the main thread because it does network and file I/O.
				    new Thread(new updateRunnable()).start();
        		}
            }
        return super.onStartCommand(intent, flags, startId);
    }
    
    

    class updateRunnable implements Runnable {
        /**
         * The message is obtained when the runnable is built and its what field is set in run. At
         * most one send happens.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                        updateDir.mkdirs();
                }             
                // The folder and file are created again in case they were removed since
                // onStartCommand. The download then overwrites the file from the start.
                if (!updateFile.exists()) {
                    	updateFile.createNewFile();
                }
               
            	long downloadSize = downloadUpdateFile(App.getAppAndroidUrl(), updateFile);
                // Stores the server's content length as the total size so that a later start can
                // recognise a complete file.
                App.setTotalSize(updateTotalSize);
            	HaiTaoDBService.saveOrUpdate(UpdateService.this, App);
                // An empty body sends no message, so the notification stays at its last progress.
                // An exception sends DOWNLOAD_FAIL instead.
                if (downloadSize > 0) {
                        updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                    message.what = DOWNLOAD_FAIL;
                    updateHandler.sendMessage(message);
            }
        }
    }
    /**
     * Streams the URL into saveFile in 4096-byte chunks, overwriting it, and returns the number of
     * bytes written. A 404 throws, and the connection and streams are closed in finally even when
     * it fails.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        
        try {
                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (currentSize > 0) {
                        httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                }
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                updateTotalSize = httpConnection.getContentLength();
                if (httpConnection.getResponseCode() == 404) {
                        throw new Exception("fail!");
                }
                is = httpConnection.getInputStream();
                fos = new FileOutputStream(saveFile, false);
                byte buffer[] = new byte[4096];
                int readsize = 0;
                while ((readsize = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, readsize);
                        totalSize += readsize;
                        // 百分比增加10才通知一次
                        if ((downloadCount == 0)|| (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
                                downloadCount += 10;
								updateNotification.setLatestEventInfo(UpdateService.this, "正在下载:", this.getResources().getString(R.string.app_name)+ (int) (totalSize * 100 / updateTotalSize) + "%", updatePendingIntent);
                                updateNotificationManager.notify(notifyId, updateNotification);
                        }
                }
        } finally {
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
        return totalSize;
    }

    /**
     * Created with the service on the main thread, so its notification updates and the installer
     * launch run there even though the download thread sends the messages.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case DOWNLOAD_COMPLETE:
						// 点击安装PendingIntent
						Uri uri = Uri.fromFile(updateFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
						// The notification's tap action becomes an install intent for the
						// downloaded file, and it plays the default sound.
						updatePendingIntent = PendingIntent.getActivity(UpdateService.this,0, installIntent, 0);
						updateNotification.defaults = Notification.DEFAULT_SOUND;
						updateNotification.setLatestEventInfo(UpdateService.this,UpdateService.this.getResources().getString(R.string.app_name),"下载完成,点击安装。",updatePendingIntent);
						updateNotificationManager.notify(notifyId,updateNotification);
						
                        // The installer is also opened directly. FLAG_ACTIVITY_NEW_TASK is needed
                        // because an activity started from a Service has no task to join.
                        if (updateFile.exists()) {
                        	
                        	Uri data=Uri.fromFile(updateFile);  
                            Intent inte = new Intent();
                            inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            inte.setAction(android.content.Intent.ACTION_VIEW); 
                            String type = "application/vnd.android.package-archive"; 
                            inte.setDataAndType(data, type);  
                            UpdateService.this.startActivity(inte);  
                        }
                        break;
                case DOWNLOAD_FAIL:
                	// The failure notice has no tap action.
                	updateNotification.setLatestEventInfo(UpdateService.this, UpdateService.this.getResources().getString(R.string.app_name),"下载失败。", null);
                	updateNotificationManager.notify(notifyId, updateNotification);
                        break;
                default:
                        break;
                }
        }
    };
}
