/*
 * Reads and writes login-related values in one private SharedPreferences file named by the
 * constructor argument. Each setter puts one entry through the shared editor and commits it
 * synchronously before returning. Each getter reads the file directly and falls back to a default
 * when the key is absent: empty string for the user fields and lock keys, null for the token, and
 * true for the first-loading flag.
 */
package com.daldalia.klinsurance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldalia.klinsurance.model.User;

public class SharePreferenceUtil {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharePreferenceUtil(Context context, String packgename) {
        sp = context.getSharedPreferences(packgename, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter.
        editor = sp.edit();
    }

    /**
     * 保存当前的用户ID
     *
     * @param userid
     */
    public void setUserId(String userid) {
        editor.putString("userId", userid);
        // commit writes to disk on the calling thread; its success result is ignored.
        editor.commit();
    }

    /**
     * 获取当前的用户ID
     */
    public String getUserId() {
        return sp.getString("userId", "");
    }

    /**
     * 保存当前的用户Name
     */
    public void setUserName(String userName) {
        editor.putString("userName", userName);
        editor.commit();
    }

    /**
     * 获取当前的用户Name
     */
    public String getUserName() {
        return sp.getString("userName", "");
    }

    /**
     * 保存当前的用户Psw
     */
    public void setUserPsw(String userPsw) {
        editor.putString("userPsw", userPsw);
        editor.commit();
    }

    /**
     * 获取当前的用户Psw
     */
    public String getUserPsw() {
        return sp.getString("userPsw", "");
    }

    /**
     * 保存当前用户的Token
     */
    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * 获取当前用户的Token
     */
    public String getToken() {
        // Unlike the other getters, a missing token yields null, so callers must null-check.
        return sp.getString("token", null);
    }

    /**
     * 保存是否首次加载
     */
    public void setFirstLoading() {
        // Only ever stores false, so once called, isFirstLoading returns false for this file from
        // then on.
        editor.putBoolean("isFirstLoading", false);
        editor.commit();
    }

    /**
     * 返回是否首次加载
     */
    public boolean isFirstLoading() {
        return sp.getBoolean("isFirstLoading", true);
    }

    /**
     * 记录当前的账号和对应的密钥
     */
    public void setLockKey(String lockKey, User user) {
        // The key is the user's login name itself, giving one entry per account; a repeat call for
        // the same login overwrites the earlier key.
        editor.putString(user.getLoginName(), lockKey);
        editor.commit();
    }

    /**
     * 获取当前账号对应的密钥
     */
    public String getLockKey(User user) {
        return sp.getString(user.getLoginName(), "");
    }
}
