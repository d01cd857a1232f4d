/*
 * Gif search request on /s; setQuery sends the text as parameter q, and replies are read as
 * ApiSearchGifsResponse.
 */
package com.seldarex.meme.http.api;

import com.seldarex.meme.http.ApiListModel;

public class ApiSearchGifs extends ApiListModel {

	public String query;
	
	public ApiSearchGifs() {
		getRspCls = ApiCommon.ApiSearchGifsResponse.class;
	}

	@Override
	public String url() {
		return "/s";
	}

	public void setQuery(String query) {
		this.query = query;
		setParam("q", query);
	}

	
	
}
