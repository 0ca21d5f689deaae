/*
 * The URL is encoded as UTF-8 before hashing, so the name depends only on the URL text and not on
 * the platform charset; it is always 32 hex characters.
 */
package com.cyneria.wimart.util;

import java.nio.charset.StandardCharsets;

/**
 * Turns a URL into the name of its cache file: the MD5 of the URL in lowercase hex, so the same
 * URL always gives the same name and the name holds no path characters.
 */
public class DownMyHash {

	public static String mixHashStr(String url) {
		return AssistantUtil.MD5Encode(url.getBytes(StandardCharsets.UTF_8));
	}

}
