/*
 * Request model for one gif, addressed by its uid in the URL path, with replies read as
 * ApiGetGifsResponse. The constructor's urlType picks the path suffix, while setAtype and
 * setPlatform each keep a field and also register a request parameter.
 */
package com.seldarex.meme.http.api;

import com.seldarex.meme.http.ApiModel;

public class ApiGetgifs extends ApiModel
{	
	public static final int APIGETGIFS_MESSAGE = 1;
	public static final int APIGETGIFS_REPORT = 2;
	public static final int APIGETGIFS_SHARE = 3;
	
	private int atype;
	public int getAtype() {
		return atype;
	}

	public void setAtype(int atype) {
		this.atype = atype;
		setParam("atype", atype);
	}


	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
		setParam("platform", platform);
	}


	private int platform;
	private String gif_uid;
	private int urlType;
	
	public ApiGetgifs(int urlType) {
		getRspCls = ApiCommon.ApiGetGifsResponse.class;
		this.urlType = urlType;
	}

	@Override
	public String url() {
		// E.g. uid "abc" gives /g/abc/report or /g/abc/share; APIGETGIFS_MESSAGE and any other
		// type hit default and keep /g/abc.
		String url = "/g/" + getGif_uid() ;
		
		switch (urlType) {

		case APIGETGIFS_REPORT:
			url += "/report";
			break;
			
		case APIGETGIFS_SHARE:
			url += "/share";
			break;
		
		default:
			break;
		}
		
		return url;
	}


	public String getGif_uid() {
		return gif_uid;
	}


	public void setGif_uid(String gif_uid) {
		this.gif_uid = gif_uid;
	}
	
	

}
