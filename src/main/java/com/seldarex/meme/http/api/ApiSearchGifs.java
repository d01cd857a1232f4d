package com.seldarex.meme.http.api;

import com.seldarex.meme.http.ApiListModel;

public class ApiSearchGifs extends ApiListModel {

	public String quire;
	
	public ApiSearchGifs() {
		getRspCls = ApiCommon.ApiSearchGifsResponse.class;
	}

	@Override
	public String url() {
		return "/s";
	}

	public void setQuire(String quire) {
		this.quire = quire;
		// The server expects the key "q".
		setParam("q", quire);
	}

	
	
}
