/*
 * Holds one session token, whose JSON mapping for JsonParseUtils names the keys sso_token and
 * sso_ses_token.
 */
package com.garbenor.app.account;

import com.garbenor.utils.JsonAnnotation;

public class Account {
	
	@JsonAnnotation(jsonKey="sso_token,sso_ses_token")
	public String sso_token;
}
