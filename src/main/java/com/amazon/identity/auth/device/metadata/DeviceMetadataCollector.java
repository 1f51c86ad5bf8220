/*
 * Builds a JSON object describing the device. The caller's type and serial go at the top level,
 * along with the MAC address and IMEI when they can be read, and a nested
 * "android_device_metadata" object is filled from android.os.Build. Each identifier helper fetches
 * a wrapper service from a ServiceWrappingContext that is created once per call. The helper passes
 * any non-empty value through StringUtil.hashSHA256ToHex and otherwise returns null, so putOpt
 * leaves that key out. A JSONException during assembly is logged and counted, and the whole result
 * becomes null.
 */
package com.amazon.identity.auth.device.metadata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amazon.identity.auth.device.framework.ServiceWrappingContext;
import com.amazon.identity.auth.device.framework.TelephonyManagerWrapper;
import com.amazon.identity.auth.device.framework.WifiManagerWrapper;
import com.amazon.identity.auth.device.utils.MAPLog;
import com.amazon.identity.auth.device.utils.StringUtil;
import com.amazon.identity.platform.metric.MetricsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceMetadataCollector {
    static final String TAG = DeviceMetadataCollector.class.getName();

    private DeviceMetadataCollector() {
    }

    /**
     * Returns null rather than a partial object if any put fails, so callers must handle null.
     * With put, a null deviceType or deviceSerial removes that key instead of storing a null
     * value.
     */
    public static JSONObject getDeviceMetadataJSON(Context context, String deviceType, String deviceSerial) {
        // Wrapped once and shared by both identifier lookups below.
        ServiceWrappingContext wrappingContext = ServiceWrappingContext.create(context);
        JSONObject deviceMetadataJSON = new JSONObject();
        JSONObject androidDeviceMetadataJSON = new JSONObject();
        try {
            deviceMetadataJSON.put("device_type", deviceType);
            deviceMetadataJSON.put("device_serial", deviceSerial);
            // putOpt skips null values, so a MAC address that is missing or cannot be read leaves
            // the key out entirely.
            deviceMetadataJSON.putOpt("mac_address", DeviceMetadataCollector.getMACAddress(wrappingContext));
            deviceMetadataJSON.putOpt("imei", DeviceMetadataCollector.getIMEI(wrappingContext));
            androidDeviceMetadataJSON.putOpt("manufacturer", Build.MANUFACTURER);
            androidDeviceMetadataJSON.putOpt("model", Build.MODEL);
            androidDeviceMetadataJSON.putOpt("os", "Android");
            // Stores the SDK level as a decimal string, for example "19", not a release name.
            androidDeviceMetadataJSON.putOpt("os_version", Integer.toString(Build.VERSION.SDK_INT));
            androidDeviceMetadataJSON.putOpt("id", "android_id");
            // Build.SERIAL is only read on API level 9 and above; on older levels the key is left
            // out.
            String buildSerial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : null;
            androidDeviceMetadataJSON.putOpt("build_serial", buildSerial);
            androidDeviceMetadataJSON.putOpt("product",Build.PRODUCT);
            if (androidDeviceMetadataJSON.length() > 0) {
                deviceMetadataJSON.put("android_device_metadata", androidDeviceMetadataJSON);
            }
        } catch (JSONException e) {
            MAPLog.e(TAG, "An unexpected error occurred while building the device metadata JSONObject");
            MetricsHelper.incrementCounter("MetadataCollection:UnexpectedException", "ExceptionType:"+e.getClass().getName());
            return null;
        }

        return deviceMetadataJSON;
    }

    @SuppressLint({"ServiceCast"})
    private static String getIMEI(ServiceWrappingContext wrappingContext) {
        String imei = null;
        try {
            // The cast assumes the wrapping context returns a TelephonyManagerWrapper for this
            // name; a different type or a null lookup ends up in the generic catch below.
            TelephonyManagerWrapper telephonyManager = (TelephonyManagerWrapper) wrappingContext.getSystemService("sso_telephony_service");
            imei = telephonyManager.getDeviceId();
            // Both empty and null map to null, so an empty string is never hashed.
            if (TextUtils.isEmpty(imei)) {
                imei = null;
            } else {
                imei = StringUtil.hashSHA256ToHex(imei);
            }
        } catch (SecurityException e) {
            // Never hand back the raw, unhashed value
            imei = null;
        } catch (Exception e) {
            // Unexpected failures are counted by exception class name but not logged, while a
            // SecurityException maps to null without any metric.
            MetricsHelper.incrementCounter("IMEICollection:UnexpectedException", "ExceptionType:"+e.getClass().getName());
            imei = null;
        }

        return imei;
    }

    @SuppressLint({"ServiceCast"})
    private static String getMACAddress(ServiceWrappingContext wrappingContext) {
        String macAddress = null;
        try {
            // Follows the same pattern as getIMEI with the "dcp_wifi" service, so a null lookup or
            // wrong type also falls into the generic catch.
            WifiManagerWrapper wifiManager = (WifiManagerWrapper) wrappingContext.getSystemService("dcp_wifi");
            macAddress = wifiManager.getMACAddress();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = null;
            } else {
                macAddress = StringUtil.hashSHA256ToHex(macAddress);
            }
        } catch (SecurityException e) {
            // Never hand back the raw, unhashed value
            macAddress = null;
        } catch (Exception e) {
            MetricsHelper.incrementCounter("MACAddressCollection:UnexpectedException", "ExceptionType:"+e.getClass().getName());
            macAddress = null;
        }
        return macAddress;
    }

}
