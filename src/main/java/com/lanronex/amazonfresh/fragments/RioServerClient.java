/*
 * Talks over plain HTTP to the setup device at a fixed address or a given host[:port]. A caller
 * usually checks isReachable first, then calls getWifiNetworks to fetch and parse the scan list.
 * That call stores the raw array in wlans, and connectToNetwork later reads it to log details of
 * the chosen network before sending the SSID and password as query parameters. setToken sends a
 * token the same way. All requests go through request(), which builds a GET with fixed timeouts.
 */
package com.lanronex.amazonfresh.fragments;

import android.util.Log;

import com.lanronex.amazonfresh.logging.DashSetupLogStep;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for communicating with Rio
 *
 */
public class RioServerClient {
    /**
     * Used when the constructor is given null.
     */
    private static final String RIO_SERVER_ADDRESS = "192.168.0.1";
    private static final String OPEN_SECURITY_TYPE = "OPEN";

    // Keys used for parsing the JSON data from Rio's response
    private static final String KEY_AMZN_NETWORKS = "amzn_networks";
    private static final String KEY_BSSID = "bssid";
    private static final String KEY_RSSI = "rssi";
    private static final String KEY_SECURITY = "security";
    private static final String KEY_SSID = "ssid";

    // Address to communicate with Rio
    private final String serverUrl;
    private final String serverAddress;
    /**
     * Set only by getWifiNetworks and read by logWLANConnect. If connectToNetwork runs first,
     * wlans is null; the broad catch there turns the failure into an "Error matching" log line and
     * the request is still sent.
     */
    private JSONArray wlans;

    public RioServerClient(final String serverAddress) {
        this.serverAddress = (serverAddress == null) ? RIO_SERVER_ADDRESS : serverAddress;
        this.serverUrl = "http://" + this.serverAddress;
    }

    /**
     * Return scan results from Rio
     * @param setupLog
     * @return the networks seen by Rio
     * @throws IOException
     * @throws JSONException
     */
    public List<RioNetworkInfo> getWifiNetworks(DashSetupLogStep setupLog) throws IOException, JSONException {
        // Fetches the root path and reads the whole body into a string. A missing amzn_networks
        // key or a non-JSON body throws JSONException to the caller.
        HttpResponse result = request("/", "application/json");

        String jsonString = convertStreamToString(result.getEntity().getContent());
        JSONObject jsonObject = new JSONObject(jsonString);

        // The full response is logged before the list is filtered, with the SSIDs removed and the
        // BSSIDs shortened on a copy.
        logDeviceResponse(setupLog, jsonObject);

        wlans = jsonObject.getJSONArray(KEY_AMZN_NETWORKS);
        final Set<String> networkNames = new HashSet<String>();
        final List<RioNetworkInfo> networks = new ArrayList<RioNetworkInfo>(wlans.length());
        for (int i = 0; i < wlans.length(); ++i) {
            final JSONObject currentWlan = wlans.getJSONObject(i);
            final String ssid = decode(currentWlan.getString(KEY_SSID));
            String security = decode(currentWlan.getString(KEY_SECURITY));
            final int rssi = currentWlan.getInt(KEY_RSSI);
            // Skips blank SSIDs and repeats: when two access points report the same decoded SSID,
            // only the first entry and its rssi are kept.
            if (ssid != null && !"".equals(ssid.trim()) && !networkNames.contains(ssid)) {
                networkNames.add(ssid);
                // Open networks are stored with a null security type, so callers can treat null as
                // "no password needed".
                if (OPEN_SECURITY_TYPE.equals(security)) {
                    security = null;
                }
                networks.add(new RioNetworkInfo(ssid, security, rssi));
            }
        }
        return networks;
    }

    private void logDeviceResponse(DashSetupLogStep setupLog, JSONObject jsonObject) throws JSONException {
        // Works on a deep copy made by reparsing the JSON text, so the removals below never change
        // the parsed original.
        JSONObject logCopy = new JSONObject(jsonObject.toString());
        removePrivateInformation(logCopy);
        setupLog.success("Received valid response data from Dash: " + logCopy.toString());
    }

    /**
     * Walks objects and arrays recursively. Every "ssid" key is dropped at any depth, and every
     * "bssid" is replaced by a hex string of its first three decoded characters.
     */
    private void removePrivateInformation(Object object) throws JSONException {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.has(KEY_SSID)) {
                jsonObject.remove(KEY_SSID);
            }
            if (jsonObject.has(KEY_BSSID)) {
                String bssidEncoded = jsonObject.getString(KEY_BSSID);
                try {
                    String bssidDecoded = URLDecoder.decode(bssidEncoded, "ISO-8859-1");
                    // Takes up to three characters, so a shorter value is not indexed past its
                    // end; an empty value becomes "".
                    int bytesToShow = Math.min(3, bssidDecoded.length());

                    StringBuilder stringBuilder = new StringBuilder(2 * bytesToShow);
                    for (int c = 0; c < bytesToShow; c++) {
                        // Each character is decoded as ISO-8859-1, so it maps to one byte value,
                        // and "%02x" gives it two lowercase hex digits; for example, the character
                        // with code 171 becomes "ab".
                        stringBuilder.append(String.format("%02x", (int) bssidDecoded.charAt(c)));
                    }
                    jsonObject.put(KEY_BSSID, stringBuilder.toString());
                } catch (UnsupportedEncodingException e) {
                    // If the decoding fails, the BSSID is dropped rather than logged.
                    jsonObject.remove(KEY_BSSID);
                }
            }
            // The recursion reaches nested values under every key, including the BSSID that was
            // just replaced, which is a string and has no effect.
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                removePrivateInformation(jsonObject.get(key));
            }
        } else if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.length(); ++i) {
                removePrivateInformation(jsonArray.get(i));
            }
        }
    }

    /**
     * Send the token to Rio
     * @param token
     * @return whether Rio answered with status 200
     * @throws IOException
     */
    public boolean setToken(final String token) throws IOException {
        // The token is percent-encoded into the query string. Any status other than 200 returns
        // false, and network errors throw IOException.
        final HttpResponse response = request("/token?value=" + encode(token), null);
        return response.getStatusLine().getStatusCode() == 200;
    }

    /**
     * Connect to a network with ssid and password
     * @param setupStepLog
     * @param ssid
     * @param password
     * @throws ClientProtocolException
     * @throws IOException
     */
    public void connectToNetwork(DashSetupLogStep setupStepLog, final String ssid, final String password)
            throws ClientProtocolException, IOException {
        logWLANConnect(setupStepLog, ssid, password);
        // The response is not checked, so only an exception shows a failure.
        request("/?amzn_ssid=" + encode(ssid) + "&amzn_pw=" + encode(password), null);
    }

    private void logWLANConnect(DashSetupLogStep setupLog, String ssid, String password) {
        try {
            boolean matched = false;
            // Compares each decoded SSID with the requested one and logs every match without its
            // SSID. No match is logged as a hidden network.
            for (int c = 0; c < wlans.length(); c++) {
                if (decode(wlans.getJSONObject(c).getString(KEY_SSID)).equals(ssid)) {
                    JSONObject logCopy = new JSONObject(wlans.getJSONObject(c).toString());
                    logCopy.remove(KEY_SSID);
                    setupLog.info("Network information: " + logCopy.toString());
                    matched = true;
                }
            }
            if (!matched) {
                setupLog.info("Connecting to Hidden Network");
            }
        } catch (Exception e) {
            setupLog.info("Error matching with known network " + e.getMessage());
            Log.w("Rio", e);
        }
    }

    /**
     * Use to judge whether Rio is reachable
     * @param timeoutMillisecond
     * @return whether a socket connection to Rio succeeded
     */
    public boolean isReachable(int timeoutMillisecond) {
        try {
            final String[] hostAndPort = this.serverAddress.split(":");
            final String host = hostAndPort[0];
            final int port = (hostAndPort.length > 1) ? Integer.parseInt(hostAndPort[1]) : 80;
            SocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(host), port);
            Socket sock = new Socket();
            sock.connect(sockaddr, timeoutMillisecond);
            sock.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Make a get request
     * @param url
     * @param contentType
     * @return the response from Rio
     * @throws ClientProtocolException
     * @throws IOException
     */
    private HttpResponse request(final String url, final String contentType) throws ClientProtocolException, IOException {
        // Query strings can carry the token or the network password; keep them out of the log
        int queryStart = url.indexOf('?');
        Log.d("Rio", "Making request to " + serverUrl + (queryStart < 0 ? url : url.substring(0, queryStart)));
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(serverUrl + url);
        // The connection must open within 5 seconds, and a wait for data may take up to 30
        // seconds.
        httpGet.getParams().setIntParameter("http.connection.timeout", 5000);
        httpGet.getParams().setIntParameter("http.socket.timeout", 30000);
        // The header is set only for the scan request; the token and connect requests pass null.
        if (contentType != null) {
            httpGet.setHeader("Content-Type", contentType);
        }
        return httpClient.execute(httpGet);
    }

    private static String encode(final String key) {
        if (key == null) {
            return null;
        }
        try {
            // URLEncoder encodes spaces as "+", which is changed to "%20"; for example, "my net"
            // becomes "my+net" and then "my%20net". A literal "+" is already encoded as "%2B", so
            // it is not affected.
            return URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            // The raw value is used if UTF-8 is unavailable; the same fallback applies in decode
            // below.
            return key;
        }
    }

    private static String decode(final String key) {
        if (key == null) {
            return null;
        }
        try {
            return URLDecoder.decode(key, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return key;
        }
    }

    private static String convertStreamToString(InputStream is) {
        // "\\A" matches only at the start of input, so the single token is the whole stream; an
        // empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
