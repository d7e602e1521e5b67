/*
 * Gathers device, locale, app version and OS attributes from the Android context into a string
 * map, saves such a map as JSON to a named file through one shared Gson instance, and reads it
 * back. areThereAnyChangesToUserInfo ties these together: it rebuilds the current map with
 * getUserSettings and compares it with the map that getStoredAttributes loads. The context is
 * fetched from the shared context manager on every call, so one must be set there before any
 * attribute method runs.
 */
package com.garlano.agcrossselling2.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;
import com.garlano.agcrossselling2.openudid.OpenUDIDFuture;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Gson;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.DeviceUtils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

public class AGCrossSelling2UserInfoImp implements AGCrossSelling2UserInfo {

	private int getOSVersionAsInt() {
		return Build.VERSION.SDK_INT;
	}

	private String getOSVersionAsText() {
		return Build.VERSION.RELEASE;
	}

	@SuppressLint("NewApi")
	@Override
	public AbstractMap<String, Object> getUserSettings() {
		// Every value put here is a String, numbers included, so a map saved as JSON and reloaded
		// holds the same String values and equals can match it against a fresh one.
		HashMap<String, Object> attributesHashMap = new HashMap<String, Object>();
				
		String appVersionString = getAppVersionString();
		if (appVersionString != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_APP_VERSION_T, appVersionString);
		}
		
		// String concatenation never yields null, so this key, like the UTC offset below, is
		// always written.
		String appVersionInt = "" + getAppVersionInt();
		if (appVersionInt != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_APP_VERSION_I, appVersionInt);
		}

		String deviceModel = getDeviceModel();
		if (deviceModel != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_DEV_MODEL, deviceModel);
		}

		String deviceDisplayAsString = getDeviceDisplayAsString();
		if (deviceDisplayAsString != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_DISPLAY, deviceDisplayAsString);
		}

		String utcOffset = "" + getUTCOffset();
		if (utcOffset != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_UTC_OFFSET, utcOffset);
		}

		String countryCode = getCountryCode();
		if (countryCode != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_COUNTRY_CODE, countryCode);
		}

		String languageCode = getLanguageCode();
		if (languageCode != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_LANG_CODE, languageCode);
		}
		
		String locale = getLocaleAsString();
		if (locale != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_LOCALE, locale);
		}
				
		String osVersionText = getOSVersionAsText();
		if (osVersionText != null) {
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_OS_VERSION_T, osVersionText);
		}
		
		int osVersionInt = getOSVersionAsInt();
		attributesHashMap.put(AGCrossSelling2Keys.ATTR_OS_VERSION_I, "" + osVersionInt);
		
		// Starts at "0" and becomes "1" only once the identifier is obtained; on failure no
		// identifier key is added.
		attributesHashMap.put(AGCrossSelling2Keys.ATTR_YN_OPUDID, "0");

		OpenUDIDFuture openUDIDFuture = new OpenUDIDFuture(AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext());
		try {
			// get blocks the calling thread until the identifier future completes.
			String openUDID = openUDIDFuture.get();
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_UDID, openUDID);
			attributesHashMap.put(AGCrossSelling2Keys.ATTR_YN_OPUDID, "1");
		} catch (InterruptedException | ExecutionException e) {
		}

		return attributesHashMap;
	}
	
	public void saveSettings(AbstractMap<String, Object> settings) {
		Gson gson = AGCrossSelling2Gson.getSingleton();		
		String gsonUserInfoSettings = gson.toJson(settings);
		// Overwrites the file with the whole map serialized as one JSON object.
		FileUtils.saveStringToFileWithName(gsonUserInfoSettings, AGCrossSelling2Utils.AGCS2_USER_INFO_FILENAME);
	}

	@SuppressWarnings("unchecked")
	public AbstractMap<String, Object> getStoredAttributes() {
		AbstractMap<String, Object> attributesMapToReturn = null;		
		String localUserInfoSettings = FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_USER_INFO_FILENAME);
		
		// With no stored text the method returns null rather than an empty map.
		if (localUserInfoSettings != null) {
			Gson gson = AGCrossSelling2Gson.getSingleton();
			// With a raw HashMap target, JSON strings come back as String and any JSON number
			// would come back as Double.
			attributesMapToReturn = gson.fromJson(localUserInfoSettings, HashMap.class);
		}
		
		return attributesMapToReturn;
	}

	private String getAppVersionString() {
		PackageInfo packageInfo = getAppPackageInfo();
		return packageInfo.versionName;
	}

	private int getAppVersionInt() {
		PackageInfo packageInfo = getAppPackageInfo();
		return packageInfo.versionCode;
	}

	private String getDeviceModel() {
		return DeviceUtils.getDeviceName();
	}

	private String getDeviceDisplayAsString() {
		// Floors the diagonal to whole inches and joins it with the two size values; for example,
		// 4.7 inches at 720 by 1280 gives "4.720.1280".
		int deviceDisplayInches = (int) Math.floor(DeviceUtils
				.getDeviceDisplayInches(getCurrentContext()));
		Pair<Number, Number> deviceDisplaySize  = DeviceUtils.getDeviceDisplaySize(getCurrentContext());
		String deviceDisplayAsString = deviceDisplayInches + "."
				+ deviceDisplaySize.first + "." + deviceDisplaySize.second;
		return deviceDisplayAsString;
	}
	
	@SuppressLint("SimpleDateFormat")
	private int getUTCOffset() {
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// Offset in seconds at the current instant, so daylight saving is included; UTC+2 gives
		// 7200000 ms / 1000 = 7200.
		int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
		return offsetFromUtc;
	}

	private String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	private String getLanguageCode() {
		return Locale.getDefault().getLanguage();
	}
	
	private String getLocaleAsString() {
		return Locale.getDefault().toString();
	}

	private Number isUsingOpenUDID() {
		return 1;
	}

	private WifiInfo getWifiInfoFromContext() {
		WifiManager wifiManager = (WifiManager) getCurrentContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo;
	}

	private String getMacAddress() {
		String macAddress = getWifiInfoFromContext().getMacAddress();
		return macAddress;
	}

	private String md5(String s) {
		String macAddressInMD5 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			macAddressInMD5 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return macAddressInMD5;
	}

	/**
	 * Hashes the Wi-Fi MAC address string with MD5 and hex-encodes each digest byte.
	 */
	private String getUniqueUniversalDeviceIdentifier() {
		String macAddress = getMacAddress();
		return md5(macAddress);
	}

	/**
	 * Returns null when the package manager cannot find this app's own package name.
	 */
	private PackageInfo getAppPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getCurrentContext().getPackageManager().getPackageInfo(
							getCurrentContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo;
	}

	/**
	 * Looks the context up afresh on each call instead of caching it, so it follows whatever the
	 * manager currently holds.
	 */
	private Context getCurrentContext() {
		Context currentContext = AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();
		return currentContext;
	}

	public void reset() {
	}

	@Override
	public boolean areThereAnyChangesToUserInfo() {
		// If nothing is stored, equals receives null and returns false, so a first run always
		// reports changes.
		AbstractMap<String, Object> localStoredAttributes = getStoredAttributes();
		AbstractMap<String, Object> userAttributes = getUserSettings();
		
		boolean areThereAnyChangesToUserInfo = !userAttributes.equals(localStoredAttributes);
		
		return areThereAnyChangesToUserInfo;
	}
}
