/*
 * Builds request signatures and query strings from an object. The object is serialised to JSON
 * with snake_case property names and parsed back into a key/value map. getSign sorts the keys,
 * joins them as key=value& pairs, appends key=apiKey and returns the uppercase MD5 hex digest.
 * getParamString joins the pairs with & in the map's own key order, with no sorting and no key.
 */
package com.privilia.android.allmylocations.pay;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SignUtil {
	
	/**
	 * Example: for fields appId "a" and totalFee 1 with apiKey "K", the hashed text is
	 * "app_id=a&total_fee=1&key=K".
	 */
	public static String getSign(Object obj, String apiKey) {
		SerializeConfig config = new SerializeConfig();
		config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		
		String jsonString = JSONObject.toJSONString(obj, config);
		JSONObject jsonObj = JSONObject.parseObject(jsonString);
		Set<String> set = jsonObj.keySet();
		List<String> listKeys = new ArrayList<String>(set);
		// Keys are sorted by natural String order, so the signature does not depend on the order
		// of fields in the class.
		Collections.sort(listKeys);
		StringBuilder jsonStringBuilder = new StringBuilder();
		for (String key : listKeys) {
			jsonStringBuilder.append(key + "=" + jsonObj.get(key) + "&");
		}
		
		jsonStringBuilder.append("key=" + apiKey);
		jsonString = jsonStringBuilder.toString();
		String sign = getMD5(jsonString);
		
		sign = sign.toUpperCase();
		return sign;
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, so the result is 32 characters; if MD5 is
	 * unavailable, it returns an empty string.
	 */
	private static final String getMD5(String info) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(info.getBytes());
			byte[] encryption = md5.digest();
			StringBuilder strBuf = new StringBuilder();
			for (int i = 0; i < encryption.length; i++) {
				// Masking with 0xff maps negative bytes into 0-255 before formatting; the loop
				// below pads single digits, e.g. byte 0x0a gives "0a".
				String s = Integer.toHexString(0xff & encryption[i]);
				while (s.length() < 2) {
					s = "0" + s;
				}
				strBuf.append(s);
			}
			return strBuf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String getParamString(Object obj) {
		SerializeConfig config = new SerializeConfig();
		config.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		
		String jsonString = JSONObject.toJSONString(obj, config);
		JSONObject jsonObj = JSONObject.parseObject(jsonString);
		Set<String> set = jsonObj.keySet();
		List<String> listKeys = new ArrayList<String>(set);
		StringBuilder jsonStringBuilder = new StringBuilder();
		// The counter puts & only between pairs, so there is no trailing separator; an object with
		// no properties yields an empty string.
		int i = 0;
		for (String key : listKeys) {
			i++;
			if (i > 1) {
				jsonStringBuilder.append("&");
			}
			
			jsonStringBuilder.append(key + "=" + jsonObj.get(key));
		}
		jsonString = jsonStringBuilder.toString();
		return jsonString;
	}
}
