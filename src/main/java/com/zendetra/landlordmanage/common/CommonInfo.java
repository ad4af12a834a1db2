/*
 * Stores the login user name, two cached JSON lists and a last smoke info id in the private
 * "commonInfo" shared preferences. Each method first calls init_SharedPreferences, which reloads
 * the file and replaces the shared static preferences and editor, so callers need no separate
 * setup. Setters write only non-blank values and commit at once, and getters fall back to "" or an
 * empty list.
 */
package com.zendetra.landlordmanage.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.zendetra.landlordmanage.bean.CommonSort;
import com.zendetra.landlordmanage.bean.OrgDetail;
import com.zendetra.landlordmanage.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonInfo {
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;

	/**
	 * edit() opens an editor here without committing it; the suppression is there because each
	 * write method commits on its own after putting its value.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void init_SharedPreferences(Context con) {
		preferences = con.getSharedPreferences("commonInfo",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static void setLoginUserName(Activity con, String userName) {
		init_SharedPreferences(con);
		// A blank or null name is ignored, so the name stored earlier stays in place.
		if (StringUtils.isNotBlank(userName)) {
			editor.putString("userName", userName);
			editor.commit();
		}
	}

	public static String getLoginUserName(Activity con) {
		init_SharedPreferences(con);
		String userName = preferences.getString("userName", "");
		return userName;
	}

	public static void clean(Activity con) {
		init_SharedPreferences(con);
		// The empty strings fail the isNotBlank checks in the readers, so both lists read back as
		// empty; userName and smokeInfoId are left untouched.
		editor.putString("commonSort", "");
		editor.putString("areaList", "");
		editor.commit();
	}

	// 更新基础数据
	public static void updateCommonSortInfo(Activity con, String sortJson) {
		init_SharedPreferences(con);
		if (StringUtils.isNotBlank(sortJson)) {
			editor.putString("commonSort", sortJson);
			editor.commit();
		}
	}

	public static List<CommonSort> getCommonSortList(Activity con, String type) {
		List<CommonSort> resultList = new ArrayList<>();
		init_SharedPreferences(con);
		String sortJson = preferences.getString("commonSort", "");
		if (StringUtils.isNotBlank(sortJson)) {
			List<CommonSort> list = (List<CommonSort>) ObjectUtil.stringToJsonObject(sortJson,
					new TypeToken<List<CommonSort>>() {
					}.getType());
			if (ObjectUtil.isNotEmpty(list)) {
				// A blank type returns every entry; otherwise only exact matches stay. For
				// example, type "A" keeps entries whose getType() is "A" and drops those with null
				// or "a".
				if (StringUtils.isNotBlank(type)) {
					for (CommonSort commonSort : list) {
						if (type.equals(commonSort.getType())) {
							resultList.add(commonSort);
						}
					}
				} else {
					resultList.addAll(list);
				}
			}
		}
		// This is always the list created at the top, so the result is never null; it is empty
		// when nothing is stored or nothing matches.
		return resultList;
	}

	// 更新区域列表
	public static void updateAreaListInfo(Activity con, String areaJson) {
		init_SharedPreferences(con);
		if (StringUtils.isNotBlank(areaJson)) {
			editor.putString("areaList", areaJson);
			editor.commit();
		}
	}

	// 获取区域列表
	public static List<OrgDetail> getOrgList(Activity con) {
		List<OrgDetail> resultList = new ArrayList<>();
		init_SharedPreferences(con);
		String areaJson = preferences.getString("areaList", "");
		if (StringUtils.isNotBlank(areaJson)) {
			List<OrgDetail> list = (List<OrgDetail>) ObjectUtil.stringToJsonObject(areaJson,
					new TypeToken<List<OrgDetail>>() {
					}.getType());
			if (ObjectUtil.isNotEmpty(list)) {
				resultList.addAll(list);
			}
		}
		return resultList;
	}
	
	public static String getLastSmokeInfoId(Context con) {
		init_SharedPreferences(con);
		String smokeInfoId = preferences.getString("smokeInfoId", "");
		return smokeInfoId;
	}
	
	public static void setLastSmokeInfoId(Context con, String id) {
		init_SharedPreferences(con);
		if (StringUtils.isNotBlank(id)) {
			editor.putString("smokeInfoId", id);
			editor.commit();
		}
	}
}
