/*
 * Serves as both the call that fetches a server object (URL, HTTP method, rio flag and arguments)
 * and the loader that fills that object from the answer. loadFromJSON starts at the runtime class
 * and climbs its superclasses, stopping before FreshAPICall, and sets each matching field through
 * convert. convert turns a JSON value into the field's type and recurses into nested objects and
 * lists, so one call fills a whole tree.
 */
package com.lanronex.freshclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of every server object: the call that loads it, and the loader that fills the subclass's
 * fields from the JSON keys of the same name.
 */
public class FreshAPICall implements Serializable {
	private static final long serialVersionUID = 1L;

	String callUrl;
	String callMethod;
	boolean isRio;
	APIArgs args;

	public FreshAPICall() {
	}

	public FreshAPICall(String url, String method) {
		this(url, method, false);
	}

	public FreshAPICall(String url, String method, boolean isRio) {
		this.callUrl = url;
		this.callMethod = method;
		this.isRio = isRio;
	}

	public FreshAPICall(String url, String method, APIArgs args) {
		this(url, method, false);
		this.args = args;
	}

	public void setArgs(APIArgs args) {
		this.args = args;
	}

	public APIArgs getArgs() {
		return args;
	}

	public String getCallUrl() {
		return callUrl;
	}

	/**
	 * Null when this object was not built to be loaded.
	 */
	public String getCallMethod() {
		return callMethod;
	}

	public boolean isRio() {
		return isRio;
	}

	public void loadFromJSON(JSONObject json) {
		try {
			for (Class<?> c = getClass(); c != FreshAPICall.class && c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					// Only package-private and private instance fields are loaded. All other
					// fields, and any field whose key is absent, keep their value; base fields
					// such as callUrl are never reached.
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isPublic(mod)
							|| Modifier.isProtected(mod) || f.isSynthetic() || !json.has(f.getName())) {
						continue;
					}
					Object value = convert(json.get(f.getName()), f.getType(), f.getGenericType());
					// A JSON null cannot go into a primitive, so the field keeps its value; for
					// example, Order.total stays 0.0.
					if (value == null && f.getType().isPrimitive()) {
						continue;
					}
					f.setAccessible(true);
					f.set(this, value);
				}
			}
		} catch (JSONException | ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
			throw new APICallException("Could not fill " + getClass().getSimpleName(), e);
		}
	}

	private static Object convert(Object v, Class<?> type, Type generic)
			throws JSONException, ReflectiveOperationException {
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return v.toString();
		}
		// number accepts JSON numbers or numeric strings, and intValue truncates, so both 3.9 and
		// "3.9" load as 3.
		if (type == int.class || type == Integer.class) {
			return number(v).intValue();
		}
		if (type == long.class || type == Long.class) {
			return number(v).longValue();
		}
		if (type == double.class || type == Double.class) {
			return number(v).doubleValue();
		}
		// Only a real boolean or the text "true" in any letter case gives true; "yes" and 1 both
		// give false.
		if (type == boolean.class || type == Boolean.class) {
			return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
		}
		if (type == Date.class) {
			return new Date(number(v).longValue());
		}
		// A nested server object is built with its no-argument constructor, even a private one,
		// and that constructor runs before the fields are filled. A nested Order therefore already
		// has callUrl /cart.
		if (FreshAPICall.class.isAssignableFrom(type) && v instanceof JSONObject) {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			FreshAPICall nested = (FreshAPICall) ctor.newInstance();
			nested.loadFromJSON((JSONObject) v);
			return nested;
		}
		// Only a parameterized List is handled. Each array element is converted to the declared
		// element type, and a JSON null becomes a null entry.
		if (List.class.isAssignableFrom(type) && v instanceof JSONArray
				&& generic instanceof ParameterizedType) {
			Type elemType = ((ParameterizedType) generic).getActualTypeArguments()[0];
			Class<?> elemClass = (Class<?>) (elemType instanceof ParameterizedType
					? ((ParameterizedType) elemType).getRawType() : elemType);
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), elemClass, elemType));
			}
			return list;
		}
		if (type.isInstance(v)) {
			return v;
		}
		throw new APICallException("Cannot load a " + type.getSimpleName() + " from " + v);
	}

	/**
	 * A non-numeric string throws NumberFormatException, which is an IllegalArgumentException, so
	 * loadFromJSON wraps it in APICallException.
	 */
	private static Number number(Object v) {
		return v instanceof Number ? (Number) v : new BigDecimal(v.toString());
	}
}
