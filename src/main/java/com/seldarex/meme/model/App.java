/*
 * Holds app-wide client settings: version and channel read from the package, plus token, last user
 * id and a network mode kept in the "app" shared preferences. The setters for those three write
 * through to preferences, so the constructor restores them on the next launch. Location is held in
 * memory only, with Double.MAX_VALUE meaning unset, and getUserAgent appends it, or coordinates
 * stored under latitude and longitude keys, to the agent string AppContext builds.
 */
package com.seldarex.meme.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.seldarex.meme.BuildConfig;
import com.seldarex.meme.MemeApplication;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.utility.Helper;
import com.seldarex.meme.utility.SpHelper;

public class App
{
	private String version;
	private String channel;
	private String userAgent = "";
	private String lastUserId;
	private String token;
	private int netPrivate;
	private double latitude; // 纬度
	private double longitude; // 经度
	private ApiCommon.ApiConfigurationData configuration;

	public App()
	{
		version = getAppVersion();
		channel = getAppChannel();
		lastUserId = getSp().getString("last_user_id", null);
		token = getSp().getString("token", "");
		// Only non-release builds restore the network mode (default 1); in release builds the
		// field keeps the int default 0.
		if (!"release".equals(BuildConfig.BUILD_TYPE))
			netPrivate = getSp().getInt("net_private", 1);
		latitude = Double.MAX_VALUE;
		longitude = Double.MAX_VALUE;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String ver)
	{
		version = ver;
	}

	public String getChannel()
	{
		return channel;
	}

	public void setChannel(String channel)
	{
		this.channel = channel;
	}

	public String getUserAgent()
	{
		// Both in-memory coordinates must be set, e.g. 31.2 and 121.5 give userAgent + ",
		// lat=31.2, lot=121.5".
		if (getLatitude() != Double.MAX_VALUE && getLongitude() != Double.MAX_VALUE)
		{
			return userAgent + ", lat=" + latitude + ", lot=" + longitude;
		} else
		{
			String slatitude = getSp().getString("latitude", "");
			String slongitude = getSp().getString("longitude", "");
			// Only when both stored strings are empty is the plain agent returned, so a single
			// stored value still yields a suffix with the other side empty.
			if (TextUtils.isEmpty(slatitude) && TextUtils.isEmpty(slongitude))
			{
				return userAgent;
			} else
				return userAgent + ", lat=" + slatitude + ", lot=" + slongitude;
		}
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public String getLastUserId()
	{
		return lastUserId;
	}

	public void setLastUserId(String userId)
	{
		lastUserId = userId;
		SpHelper.put(getSp(), "last_user_id", userId);
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
		SpHelper.put(getSp(), "token", token);
	}

	/**
	 * Returns the same int as getNetPrivate, not a boolean.
	 */
	public int isNetPrivate()
	{
		return netPrivate;
	}

	public void setNetPrivate(int netPrivate)
	{
		this.netPrivate = netPrivate;
		SpHelper.put(getSp(), "net_private", netPrivate);
	}

	public int getNetPrivate()
	{
		return netPrivate;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public ApiCommon.ApiConfigurationData getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(ApiCommon.ApiConfigurationData configuration)
	{
		this.configuration = configuration;
	}

	private SharedPreferences getSp()
	{
		return SpHelper.getSharedPreferences(MemeApplication.getInstance(), "app");
	}

	/**
	 * 读取apk中的渠道信息: 从application的meta-data中取出"channel", 并去掉"c_"前缀
	 *
	 * @return
	 */
	private String getAppChannel()
	{
		String channel = "c_offical";
		Context mContext = MemeApplication.getInstance();
		PackageManager pm = mContext.getPackageManager();
		try
		{
			ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			// Without meta-data this call throws and the catch leaves the initial "c_offical" with
			// its prefix; a value Helper.isNotNullString rejects becomes "Null Source", and e.g.
			// "c_store" becomes "store".
			channel = appInfo.metaData.getString("channel");
			if (Helper.isNotNullString(channel))
			{
				if (channel.startsWith("c_"))
				{
					channel = channel.substring(2);
				}
			} else
			{
				channel = "Null Source";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return channel;
	}

	private String getAppVersion()
	{
		Context mContext = MemeApplication.getInstance();
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// An unknown package yields an empty version rather than null.
		return pi != null ? pi.versionName : "";
	}
}
