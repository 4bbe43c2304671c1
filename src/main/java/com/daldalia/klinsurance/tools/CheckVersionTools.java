/*
 * Keeps a stored MobileAppVersion record current and reads it back for the startup check.
 * checkVersion works on a background thread. It fetches the server version and takes the download
 * size from the stored row when the versions match, or from the download URL otherwise. It then
 * replaces the table contents with that record. checkVersionByDB reads the stored record
 * synchronously and passes it to SystemStartCol.
 */
package com.daldalia.klinsurance.tools;

import android.app.Activity;
import android.content.Context;

import com.daldalia.klinsurance.db.HaiTaoDBService;
import com.daldalia.klinsurance.model.MobileAppVersion;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本校验
 */
public class CheckVersionTools {
    /**
     * 校验版本的唯一接口
     */
    public static void checkVersion(final Context ctx){
        // Network and database work run off the calling thread, so the method returns at once and
        // gives the caller no result or callback.
        Thread thread=new Thread(){
            public void run(){
                try{
                    CheckVersionService appControl=new CheckVersionService();
                    MobileAppVersion result=appControl.checkSoftVersion(ctx);
                    if(result!=null){
                        MobileAppVersion storedVersion=HaiTaoDBService.singleLoadBySQL(ctx,MobileAppVersion.class,"select * from Mobile_App_Version where appVersionId = '1'");
                        // Versions are compared ignoring case. A match skips the network request,
                        // because the size saved for that same version is reused.
                        if(storedVersion!=null&&storedVersion.getAppVersion().equalsIgnoreCase(result.getAppVersion())){
                            result.setTotalSize( storedVersion.getTotalSize());
                        }else{
                            URL url = new URL(result.getAppAndroidUrl());
                            HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                            httpConnection.setConnectTimeout(10000);
                            httpConnection.setReadTimeout(20000);
                            // Only the response header is used here. getContentLength returns -1
                            // when the server sends no length, and that value is stored as it is.
                            int updateTotalSize = httpConnection.getContentLength();
                            httpConnection.disconnect();
                            result.setTotalSize(updateTotalSize);
                        }
                        // Clearing the table before saving leaves the new record as the one later
                        // read by checkVersionByDB.
                        HaiTaoDBService.deleteAll(ctx, MobileAppVersion.class);
                        HaiTaoDBService.saveOrUpdate(ctx, result);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * 从数据库中取数据并且校验
     * @param ctx
     */
    public static boolean checkVersionByDB(final Context ctx){
        boolean systemVersion=false;
        MobileAppVersion storedVersion=HaiTaoDBService.singleLoadBySQL(ctx,MobileAppVersion.class,"select * from Mobile_App_Version");
        if(storedVersion!=null){
            SystemStartCol systemCol=new SystemStartCol();
            // ctx is cast to Activity, so this needs an Activity context. With no stored row the
            // method returns false without calling SystemStartCol.
            systemVersion=systemCol.getSystemVersion((Activity)ctx,storedVersion);
        }
        return systemVersion;
    }
}
