/*
 * Builds a request signature: the parameters are sorted by key, joined as k=v&k=v, and hashed with
 * MD5 into hex.
 */
package com.dg11185.nearshop.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

	/** 签名: 参数按键名排序拼成 k=v&k=v 后取MD5 */
	public static String generateSignKey(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys naturally, so {b=2, a=1} becomes a=1&b=2; a null value is appended
		// as the text null.
		for(Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if(sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			// %032x pads with leading zeros, so the result is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
