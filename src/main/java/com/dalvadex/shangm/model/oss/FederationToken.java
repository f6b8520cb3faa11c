package com.dalvadex.shangm.model.oss;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * OSS 临时授权 (STS token from /base/aliy/oss/gStsTk). expiration is in epoch seconds.
 */
public class FederationToken extends EntityData {

	private static final long serialVersionUID = 1L;

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private long expiration;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public long getExpiration() {
		return expiration;
	}

	public static FederationToken fromJson(String json) {
		return DataGson.getInstance().fromJson(json, FederationToken.class);
	}
}
