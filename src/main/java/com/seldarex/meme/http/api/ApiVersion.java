/*
 * Version check request on /sys/version whose reply is read as ApiVersionResponse.
 */
package com.seldarex.meme.http.api;

import com.seldarex.meme.http.ApiModel;

public class ApiVersion extends ApiModel
{
	public ApiVersion()
	{
		getRspCls = ApiCommon.ApiVersionResponse.class;
	}

	@Override
	public String url()
	{
		return "/sys/version";
	}
}
