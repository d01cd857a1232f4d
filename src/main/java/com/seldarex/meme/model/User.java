/*
 * Keeps the signed-in user's id, the last brief profile with the time it was stored, device
 * navigation data, a check-update flag and mWxStatus. The timestamp drives isUserInfoTimeout.
 * logout clears the profile, timestamp and flag but keeps id, navigation data and mWxStatus.
 */
package com.seldarex.meme.model;

import android.text.TextUtils;

import com.seldarex.meme.http.api.ApiCommon;

public class User
{
	private static final long USER_INFO_TIMEOUT = 60 * 1000; // 60 seconds

	private String id;
	private ApiCommon.ApiUserBrief userInfo = null;
	private long userInfoTimeStamp = 0;
	private ApiCommon.ApiDeviceNavigateData deviceNavigateData;
	private boolean checkUpdate = false;
	private int mWxStatus;

	public boolean isSelf(String uid)
	{
		// TextUtils.equals treats two nulls as equal, so with no id set isSelf(null) is true.
		return TextUtils.equals(id, uid);
	}

	public void logout()
	{
		userInfo = null;
		userInfoTimeStamp = 0;
		setCheckUpdate(false);
	}

	public String getId()
	{
		// Null or empty becomes "" and is stored back, so callers never get null here.
		if (TextUtils.isEmpty(this.id))
			this.id = "";
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public ApiCommon.ApiUserBrief getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(ApiCommon.ApiUserBrief userInfo)
	{
		setUserInfo(userInfo, true);
	}

	/**
	 * notifyChange false updates the info and timestamp without calling notifyUserInfoChanged.
	 */
	public void setUserInfo(ApiCommon.ApiUserBrief userInfo, boolean notifyChange)
	{
		this.userInfo = userInfo;
		this.userInfoTimeStamp = System.currentTimeMillis();
		if (notifyChange)
			notifyUserInfoChanged();
	}

	public void notifyUserInfoChanged()
	{
	}

	public long getUserInfoTimeStamp()
	{
		return userInfoTimeStamp;
	}

	public boolean isUserInfoTimeout()
	{
		// More than 60000 ms since the last setUserInfo counts as stale; after logout the
		// timestamp is 0, so it is stale at once.
		return (System.currentTimeMillis() - userInfoTimeStamp) > USER_INFO_TIMEOUT;
	}

	public ApiCommon.ApiDeviceNavigateData getDeviceNavigateData()
	{
		return deviceNavigateData;
	}

	public void setDeviceNavigateData(ApiCommon.ApiDeviceNavigateData data)
	{
		deviceNavigateData = data;
	}

	public boolean isCheckUpdate()
	{
		return checkUpdate;
	}

	public void setCheckUpdate(boolean checkUpdate)
	{
		this.checkUpdate = checkUpdate;
	}

	public int getmWxStatus()
	{
		return mWxStatus;
	}

	public void setmWxStatus(int mWxStatus)
	{
		this.mWxStatus = mWxStatus;
	}
}
