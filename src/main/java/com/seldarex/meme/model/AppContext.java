/*
 * Lazily created, synchronized singleton that owns the current Device, App and User and ties login
 * state across them. The constructor builds Device and App first because the user-agent string
 * reads their version, channel, device id, release, brand and model, then stores it in App. login
 * saves the token before the shared autoLogin path records the user id and info, while logout
 * clears the persisted id and token and resets User.
 */
package com.seldarex.meme.model;

import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.utility.Helper;

public class AppContext
{
	private static AppContext mInstance = null;

	public synchronized static AppContext getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new AppContext();
		}
		return mInstance;
	}

	private Device curDevice;
	private App curApp;
	private User curUser;

	private AppContext()
	{
		curDevice = new Device();
		curApp = new App();
		curUser = new User();

		// Result has the form "meme/Android <version>: c=<channel>, udid=<id>, sv=<release>,
		// cb=<brand> <model>, lang=zh_CN".
		String userAgent = "meme/Android " + curApp.getVersion();
		userAgent += ": c=" + curApp.getChannel();
		userAgent += ", udid=" + curDevice.getEquipid();
		userAgent += ", sv=" + curDevice.getSysversion();
		userAgent += ", cb=" + curDevice.getCellbrand() + " " + curDevice.getCellmodel();
		userAgent += ", lang=zh_CN";
		curApp.setUserAgent(userAgent);
		Helper.logE(this.getClass().getSimpleName(), "AppContext " + userAgent);
	}

	public Device getCurDevice()
	{
		return curDevice;
	}

	public App getCurApp()
	{
		return curApp;
	}

	public User getCurUser()
	{
		return curUser;
	}

	public void login(ApiCommon.ApiUserData data)
	{
		curApp.setToken(data.user.token);
		autoLogin(data.user);
	}

	public void loginNnullToken(ApiCommon.ApiUser user)
	{
		autoLogin(user);
	}

	public void autoLogin(ApiCommon.ApiUserBrief user)
	{
		curApp.setLastUserId(user.uid);
		curUser.setId(user.uid);
		curUser.setUserInfo(user);
		curUser.setCheckUpdate(true);
		switch (getCurApp().getNetPrivate())
		{
		case 0:
			String dbName = user.uid + ".db";
			break;
		case 1:
			dbName = user.uid + "_D.db";
			break;
		case 2:
			dbName = user.uid + "_bug.db";
			break;
		}
	}

	public void logout()
	{
		curApp.setLastUserId("");
		curApp.setToken("");
		curUser.logout();
	}

}
