/*
 * Collects an identifier and build details for the current handset once, at construction. The
 * identifier comes from the telephony device id, then ANDROID_ID, and finally the Wi-Fi MAC
 * address when both earlier sources give nothing.
 */
package com.seldarex.meme.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.seldarex.meme.MemeApplication;

public class Device
{
	private String equipid;		// 手机的IMEI
	private String sysversion;   // 系统版本
	private String cellbrand;	// 手机品牌
	private String cellmodel;	// 手机型号
	private String macaddr;		// 手机Mac

	public Device()
	{
		TelephonyManager tm = (TelephonyManager) MemeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getDeviceId() != null)
		{
			equipid = tm.getDeviceId();
		} else
		{
			equipid = Settings.Secure.getString(MemeApplication.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// Plain Build values, read without any fallback.
		sysversion = Build.VERSION.RELEASE;
		cellbrand = Build.BRAND;
		cellmodel = Build.MODEL;

		// Reached after both earlier sources, so a null or empty ANDROID_ID lands here; macaddr is
		// only filled on this path and only replaces equipid when non-empty.
		if (TextUtils.isEmpty(equipid))
		{
			WifiManager wifi = (WifiManager) MemeApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null)
			{
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
				{
					macaddr = info.getMacAddress();
					if (!TextUtils.isEmpty(macaddr))
						equipid = macaddr;
				}
			}
		}
	}
	
	public String getEquipid() {
		return equipid;
	}

	public String getSysversion() {
		return sysversion;
	}

	public String getCellbrand() {
		return cellbrand;
	}

	public String getCellmodel() {
		return cellmodel;
	}

}
