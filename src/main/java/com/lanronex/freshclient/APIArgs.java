/*
 * String-to-string argument map. Its put overloads turn booleans and objects into strings, and a
 * null value removes the key instead of being stored.
 */
package com.lanronex.freshclient;

import java.util.HashMap;
import java.util.Map;

public class APIArgs extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Expects alternating String keys and values; values go through put(String, Object), so new
	 * APIArgs("quantity", 2) stores "2". An odd count reads past the end of the array.
	 */
	public APIArgs(Object... args) {
		for (int i = 0; i < args.length; i += 2) {
			this.put((String) args[i], args[i + 1]);
		}

	}

	public String put(String k, boolean v) {
		return put_real(k, Boolean.toString(v));
	}

	public String put(String k, Object o) {
		if (o == null) {
			return super.remove(k);
		}
		return put_real(k, o.toString());
	}

	@Override
	public String put(String k, String v) {
		return put_real(k, v);
	}

	public String put_real(String k, String v) {
		if (v == null)
			return super.remove(k);
		return super.put(k, v);
	}

	@Override
	public String toString() {
		// Builds one key=value line per entry, in HashMap order, e.g. "quantity=1\n".
		String ret = "";
		for (Map.Entry<String, String> x : this.entrySet()) {
			ret += x.getKey() + "=" + x.getValue() + "\n";
		}
		return ret;
	}
}
