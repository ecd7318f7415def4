/*
 * Stand-in for the SmartFox 2X API: a map of ints and UTF strings. Its wire form, shared by the
 * client and the chat server stand-ins, is "key=i:123&key=s:<URL-encoded text>".
 */
package com.smartfoxserver.v2.entities.data;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject {
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	public void putInt(String key, int value) {
		data.put(key, value);
	}

	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	public Integer getInt(String key) {
		return (Integer) data.get(key);
	}

	public String getUtfString(String key) {
		return (String) data.get(key);
	}

	/**
	 * toWire and fromWire exist only in this stub; the real SmartFox SFSObject is serialized in
	 * binary, through toBinary and newFromBinaryData.
	 */
	public String toWire() {
		StringBuilder wire = new StringBuilder();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				continue;
			}
			if (wire.length() > 0) {
				wire.append('&');
			}
			wire.append(entry.getKey()).append('=');
			if (value instanceof Integer) {
				wire.append("i:").append(value);
			} else {
				wire.append("s:").append(URLEncoder.encode((String) value, StandardCharsets.UTF_8));
			}
		}
		return wire.toString();
	}

	public static SFSObject fromWire(String wire) {
		SFSObject object = new SFSObject();
		for (String field : wire.split("&")) {
			int eq = field.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = field.substring(0, eq);
			String value = field.substring(eq + 3);
			if (field.startsWith("i:", eq + 1)) {
				object.putInt(key, Integer.parseInt(value));
			} else {
				object.putUtfString(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return object;
	}
}
