/*
 * Stores the logged-in user's profile in the private "userinfo" SharedPreferences file and reads
 * it back as a Userdata object. Each method reopens the file and reassigns the static preferences
 * and editor fields, so those fields always belong to the most recent caller. Saving writes
 * nineteen string keys and commits them. Reading looks up each key with an empty-string default,
 * so before any save every field that is read comes back as "". Key strings must stay identical
 * between the writer and both readers.
 */
package com.zendetra.landlordmanage.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zendetra.landlordmanage.bean.Userdata;

/**
 * 获取用户信息SharedPreferences
 */
public class User {


    /**
     * Shared by all methods here and reassigned on every load.
     */
    public static SharedPreferences preferences;
    /**
     * Created from preferences on each init; edits reach the file only when commit is called, as
     * the save method does.
     */
    public static SharedPreferences.Editor editor;
    public static boolean isLogin = false;

    //登录对象Activity需要调用，获取SharedPreferences的editor对象
    @SuppressLint("CommitPrefEdits")
    public static void init_SharedPreferences(Activity context) {
        // Private mode keeps the file readable by this app alone; a new editor replaces the static
        // one on every call.
        preferences = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    //登录调用，将用户信息存入xml
    public static void setUserdateToSharedPreferences(Activity activity, Userdata user) {
        // Initialises first so the editor is valid even if nothing ran before; a null user leaves
        // the stored values untouched.
        init_SharedPreferences(activity);
        if (user != null) {
            editor.putString("id", user.getId());
            editor.putString("code", user.getCode());
            editor.putString("duty", user.getDuty());
            editor.putString("manageOrgs", user.getManageorgs());
            editor.putString("mobile", user.getMobile());
            editor.putString("name", user.getName());
            // The key is lowercase "orgid", unlike its neighbours; both readers use the same
            // spelling, so renaming it means changing all three places.
            editor.putString("orgid", user.getOrgId());
            editor.putString("orgName", user.getOrgName());
            editor.putString("userType", user.getUserType());
            editor.putString("sex", user.getSex());
            editor.putString("userid", user.getUserid());
            editor.putString("userinfoid", user.getUserinfoid());
            editor.putString("orgCode", user.getOrgCode());
            editor.putString("departmentName", user.getDepartmentName());
            editor.putString("isOnlyScan", user.getIsOnlyScan());
            editor.putString("deviceId", user.getDeviceId());
            editor.putString("deviceToken", user.getDeviceToken());
            editor.putString("userGuid", user.getUserGuid());
            editor.putString("haveMobile", user.getHaveMobile());
            // commit writes synchronously, and its boolean result is not checked here.
            editor.commit();
        }
    }

    //获取xml中保存的用户信息，返回Userdata
    public static Userdata getUserDataForSharedPreferences(Activity activity) {
        init_SharedPreferences(activity);
        Userdata user = new Userdata();
        user.setId(preferences.getString("id", ""));
        user.setCode(preferences.getString("code", ""));
        user.setDuty(preferences.getString("duty", ""));
        user.setManageorgs(preferences.getString("manageOrgs", ""));
        user.setMobile(preferences.getString("mobile", ""));
        user.setName(preferences.getString("name", ""));
        user.setOrgName(preferences.getString("orgName", ""));
        user.setUserType(preferences.getString("userType", ""));
        user.setOrgId(preferences.getString("orgid", ""));
        user.setSex(preferences.getString("sex", ""));
        user.setUserid(preferences.getString("userid", ""));
        user.setUserinfoid(preferences.getString("userinfoid", ""));
        user.setOrgCode(preferences.getString("orgCode", ""));
        user.setDepartmentName(preferences.getString("departmentName", ""));
        user.setIsOnlyScan(preferences.getString("isOnlyScan", ""));
        user.setDeviceId(preferences.getString("deviceId", ""));
        user.setDeviceToken(preferences.getString("deviceToken", ""));
        user.setUserGuid(preferences.getString("userGuid", ""));
        user.setHaveMobile(preferences.getString("haveMobile", ""));
        return user;
    }

    @SuppressLint("CommitPrefEdits")
    public static Userdata getUserdate(Context context) {
        // Opens the file inline because init_SharedPreferences only accepts an Activity, while
        // this method works from any Context; it still replaces the shared static fields.
        preferences = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
        editor = preferences.edit();
        Userdata data = new Userdata();
        data.setId(preferences.getString("id", ""));
        data.setCode(preferences.getString("code", ""));
        data.setDuty(preferences.getString("duty", ""));
        data.setManageorgs(preferences.getString("manageOrgs", ""));
        data.setMobile(preferences.getString("mobile", ""));
        data.setName(preferences.getString("name", ""));
        data.setOrgName(preferences.getString("orgName", ""));
        data.setUserType(preferences.getString("userType", ""));
        data.setOrgId(preferences.getString("orgid", ""));
        data.setSex(preferences.getString("sex", ""));
        data.setUserid(preferences.getString("userid", ""));
        data.setUserinfoid(preferences.getString("userinfoid", ""));
        data.setOrgCode(preferences.getString("orgCode", ""));
        data.setDepartmentName(preferences.getString("departmentName", ""));
        // Reads fifteen of the nineteen saved keys; isOnlyScan, deviceToken, userGuid and
        // haveMobile are not set on this result, but getUserDataForSharedPreferences does set
        // them.
        data.setDeviceId(preferences.getString("deviceId", ""));
        return data;
    }
}
