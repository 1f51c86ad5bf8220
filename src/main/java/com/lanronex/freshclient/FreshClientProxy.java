/*
 * Sends blocking HTTP requests to one base URL and returns the answer as JSON, text or bytes.
 * Every public call funnels into send. send joins the URL, encodes the arguments as a query string
 * for GET or as a form body otherwise, and adds the app's headers. It then turns the status code
 * into a result or an exception. All fields are fixed at construction, so a different membership
 * or weblabs value needs a new proxy; only the account header is read again from shared
 * preferences on each request.
 */
package com.lanronex.freshclient;

import android.app.Application;

import com.lanronex.amazonfresh.AFApplication;
import com.lanronex.amazonfresh.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP access to the grocery service: one configured host, the app's headers, form
 * arguments, JSON answers and the service's error answers as exceptions.
 */
public class FreshClientProxy {

	/**
	 * Membership level the test configuration asks the service to assume.
	 */
	public static enum MembershipOverride {
		/**
		 * Sent by name as the X-Membership header; PLUS, for example, is sent as the value "PLUS".
		 */
		NONE, MINI, STANDARD, PLUS, FRESH
	}

	private static final int TIMEOUT_MS = 30000;

	private final Application application;
	private final String applicationId;
	private final AppConfig appConfig;
	private final String baseUrl;
	private final String weblabs;
	private final MembershipOverride membership;

	public FreshClientProxy(Application application, String applicationId, AppConfig appConfig,
			String baseUrl, String weblabs, MembershipOverride membership) {
		this.application = application;
		this.applicationId = applicationId;
		this.appConfig = appConfig;
		this.baseUrl = baseUrl;
		this.weblabs = weblabs;
		this.membership = membership;
	}

	public String getFreshUrl() {
		return baseUrl;
	}

	/**
	 * An answer that is not a JSON object, such as an empty body or an array, becomes an
	 * APICallException.
	 */
	public JSONObject request(String path, String method, Map<String, String> args, boolean isRio) {
		String body = rawRequest(path, method, args, isRio);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new APICallException("Unreadable answer to " + path, e);
		}
	}

	public JSONObject post(String path) {
		return post(path, null);
	}

	public JSONObject post(String path, Map<String, String> args) {
		return post(path, args, false);
	}

	public JSONObject post(String path, Map<String, String> args, boolean isRio) {
		return request(path, "POST", args, isRio);
	}

	public JSONObject get(String path, Map<String, String> args) {
		return request(path, "GET", args, false);
	}

	public String rawRequest(String path, String method, Map<String, String> args, boolean isRio) {
		try {
			return new String(send(path, method, args, isRio, null), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new APICallException("No UTF-8", e);
		}
	}

	/**
	 * Returns the raw body instead of JSON, requests mimeType through the Accept header, and never
	 * uses the rio/ prefix.
	 */
	public byte[] audioRequest(String path, String method, String itemId, String mimeType) {
		return send(path, method, new APIArgs("itemId", itemId), false, mimeType);
	}

	private byte[] send(String path, String method, Map<String, String> args, boolean isRio, String accept) {
		// One leading slash is dropped from the path, so baseUrl must end in "/". For example,
		// path "/slot/available" with isRio gives baseUrl followed by "rio/slot/available".
		String url = baseUrl + (isRio ? "rio/" : "") + (path.startsWith("/") ? path.substring(1) : path);
		String query = encode(args);
		boolean isGet = "GET".equals(method);
		if (isGet && query.length() > 0) {
			// Uses "&" when the path already carries a query, so the arguments extend that query
			// instead of starting a second one.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("User-Agent", appConfig.getUserAgent());
			String account = AFApplication.getSharedPreferences(application).getString("account", null);
			if (account != null) {
				conn.setRequestProperty("X-Account", account);
			}
			if (weblabs != null) {
				conn.setRequestProperty("X-Weblabs", weblabs);
			}
			if (membership != null) {
				conn.setRequestProperty("X-Membership", membership.name());
			}
			if (applicationId != null) {
				conn.setRequestProperty("X-Application-Id", applicationId);
			}
			if (accept != null) {
				conn.setRequestProperty("Accept", accept);
			}
			// Every non-GET call writes a body, even when no argument is set; in that case the
			// form is zero bytes long.
			if (!isGet) {
				byte[] form = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				return readAll(conn.getInputStream());
			}
			// Only 400 and 401 are read as JSON error answers. A missing errorCode reads as 0 and
			// a missing reason as null.
			if (status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				JSONObject error;
				try {
					error = new JSONObject(new String(readAll(conn.getErrorStream()), "UTF-8"));
				} catch (JSONException e) {
					throw new APICallException("Unreadable error answer " + status + " to " + path, e);
				}
				int code = error.optInt("errorCode");
				String reason = error.optString("reason", null);
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
					throw new FreshAPILoginException(code, reason);
				}
				throw new FreshAPIException(code, reason);
			}
			// Any other status is a failure, including other 2xx codes such as 204.
			throw new APICallException("HTTP " + status + " from " + path);
		} catch (IOException e) {
			throw new APICallException("Request to " + path + " failed", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Builds key=value pairs in the map's iteration order and skips entries whose value is null.
	 * URLEncoder turns a space into "+" and "&" into "%26", so a value cannot split a pair.
	 */
	private static String encode(Map<String, String> args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			try {
				for (Map.Entry<String, String> e : args.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new APICallException("No UTF-8", e);
			}
		}
		return sb.toString();
	}

	/**
	 * A null stream, which an error status without a body gives, yields no bytes; the 400/401
	 * branch then reports that as an unreadable error answer.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in == null) {
			return bytes.toByteArray();
		}
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
