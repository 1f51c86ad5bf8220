/*
 * Collects the device model, the screen diagonal in inches and the Android release at
 * construction, and serializes them with Amazon shopping-app install status and versions into a
 * JSONObject. Hardware and screen size are computed once, so the Context must provide the window
 * service when the object is built. The install checks and version lookups query PackageManager
 * again on every toJSON call.
 */
package com.lanronex.amazonfresh;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfig {
	private final Context context;

	private final String hardwareString;
	/**
	 * Diagonal in inches, or 0 when any display metric is zero.
	 */
	private final double screenSize;
	private final String operatingSystem;
	private final String operatingSystemVersion;

	public DeviceConfig(final Context context) {
		this.context = context;
		this.hardwareString = determineHardware();
		// determineScreenSize reads the context field, so context must be assigned before this
		// line.
		this.screenSize = determineScreenSize();
		this.operatingSystemVersion = Build.VERSION.RELEASE;
		this.operatingSystem = "Android";
	}

	/**
	 * Falls back from model to device to manufacturer; the manufacturer value is returned without
	 * an emptiness check, and "Unknown" is used only below API 4.
	 */
	private static String determineHardware() {
		final String hardware;
		if (StringUtils.isNotEmpty(Build.MODEL)) {
			hardware = Build.MODEL;
		} else if (StringUtils.isNotEmpty(Build.DEVICE)) {
			hardware = Build.DEVICE;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
			hardware = Build.MANUFACTURER;
		} else {
			hardware = "Unknown";
		}
		return hardware;
	}

	public static boolean isKindleFire() {
		// Requires an exact match on both strings; other Amazon models return false.
		return "Amazon".equals(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
	}

	public static boolean isFirstPartyDevice() {
		return "Amazon".equals(Build.MANUFACTURER);
	}

	/**
	 * Only the two shopping packages count; the APPSTORE package is not checked.
	 */
	public boolean isAmazonAppstoreAvailable() {
		return checkForAmazonAppstore();
	}

	public enum AmazonApp {
		MSHOP("com.amazon.mShop.android.shopping"),
		MSHOP_WITH_APPSTORE("com.amazon.mShop.android"),
		APPSTORE("com.amazon.venezia");
		private final String packageIdentifier;

		AmazonApp(final String packageIdentifier) {
			this.packageIdentifier = packageIdentifier;
		}

		@Override
		public String toString() {
			return packageIdentifier;
		}
	}
	
	
	private static boolean isPackageInstalled(Context context, String packageName) 
	{
		boolean returnVal = false;
		final PackageManager packageManager = context.getPackageManager();
		// Scans the whole installed list on each call, stopping at the first exact name match.
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : packages) 
		{
			if (applicationInfo.packageName.equals(packageName))
			{
				returnVal = true;
				break;
			}
		}

        return returnVal;
	}

	public boolean checkForAmazonAppstore() {
		return isPackageInstalled(this.context, AmazonApp.MSHOP.toString()) || isPackageInstalled(this.context, AmazonApp.MSHOP_WITH_APPSTORE.toString());
	}

	public JSONObject toJSON() {
		JSONObject json;
		try {
			// A missing package yields "", and a null versionName stays null;
			// StringUtils.isNotEmpty rejects both, so the key is omitted.
			final String mShopVersion = determineAmazonAppVersion(AmazonApp.MSHOP);
			final String mShopVersionWithAppstore = determineAmazonAppVersion(AmazonApp.MSHOP_WITH_APPSTORE);

			json = new JSONObject();
			json.put("operatingSystem", getOperatingSystem());
			json.put("operatingSystemVersion", getOperatingSystemVersion());
			json.put("hardwareString", getHardwareString());
			// Stored as a two-decimal string, e.g. 4.5894 becomes "4.59"; String.format uses the
			// default locale, so the separator may be a comma.
			json.put("screenSize", String.format("%.2f", getScreenSize()));
			json.put("amazonAppstoreAvailable", isAmazonAppstoreAvailable());
			if (StringUtils.isNotEmpty(mShopVersion)) {
				json.put("mShopVersion", mShopVersion);
			}
			if (StringUtils.isNotEmpty(mShopVersionWithAppstore)) {
				json.put("mShopVersionWithAppstore", mShopVersionWithAppstore);
			}
		} catch (final JSONException e) {
			Log.e("DeviceConfig", "Couldn't serialize to JSON", e);
			// On failure an empty object is returned rather than a partly filled one.
			json = new JSONObject();
		}
		return json;
	}

	private double determineScreenSize() {
		double scaledInches = 0;
		final DisplayMetrics displayMetrics = getDisplayMetricsCompat();
		final float xDpi = displayMetrics.xdpi;
		final float yDpi = displayMetrics.ydpi;
		final int heightPixels = displayMetrics.heightPixels;
		final int widthPixels = displayMetrics.widthPixels;

		// Float division by zero gives Infinity or NaN rather than an exception, so this guard
		// keeps the result at 0. Example: 1080x1920 at 480 dpi gives 2.25 and 4.0 inches,
		// sqrt(5.0625 + 16) ≈ 4.59.
		if (xDpi != 0 && yDpi != 0 && heightPixels != 0 && widthPixels != 0) {
			final float heightInches = heightPixels / yDpi;
			final float widthInches = widthPixels / xDpi;
			scaledInches = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));
		}
		return scaledInches;
	}

	@SuppressWarnings("deprecation")
	private DisplayMetrics getDisplayMetricsCompat() {
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getRealMetrics includes areas taken by system decorations; the older getMetrics may
		// report a smaller size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(displaymetrics);
		} else {
			display.getMetrics(displaymetrics);
		}
		return displaymetrics;
	}

	private String determineAmazonAppVersion(final AmazonApp app) {
		final String versionName;
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(app.toString(), 0);
			versionName = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Log.w("DeviceConfig", "Could not find " + app.name() + " package", e);
			return "";
		}
		return versionName;
	}

	/**
	 * @return the screenSize in inches
	 */
	public double getScreenSize() {
		return screenSize;
	}

	/**
	 * @return the hardwareString
	 */
	public String getHardwareString() {
		return hardwareString;
	}

	/**
	 * @return the operatingSystem
	 */
	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * @return the operatingSystemVersion
	 */
	public String getOperatingSystemVersion() {
		return operatingSystemVersion;
	}
}
