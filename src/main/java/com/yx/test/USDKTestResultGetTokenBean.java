/*
 * Test wrapper over ResultGetTokenBean that can be built from JSON text. getToken returns null
 * after printing the stack trace if reading the token throws.
 */
package com.yx.test;

import com.yx.common.net.bean.result.ResultGetTokenBean;

import org.json.JSONObject;

public class USDKTestResultGetTokenBean extends ResultGetTokenBean{

	public USDKTestResultGetTokenBean(JSONObject json) throws Exception {
		super(json);
	}
	public USDKTestResultGetTokenBean(String json) throws Exception {
		super(new JSONObject(json));
	}

	public String getToken(){
		String token = null;
		try {
			token = getInfo().getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	
}
