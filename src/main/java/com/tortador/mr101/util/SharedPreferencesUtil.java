/*
 * Reads and writes app settings in one private SharedPreferences file named "cachevalue": Wi-Fi
 * credentials, two float control values, several boolean flags and three enum choices stored as
 * ints. Every setter uses commit, which writes to disk synchronously before returning. Every
 * getter supplies a default for keys that were never written. Because all methods share one file,
 * the generic setBoolean/getBoolean pair can read or overwrite the flags used by the named methods
 * if it is given the same key, such as "isTest".
 */
package com.tortador.mr101.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortador.flycontrol.joystick.model.JoystickControlMode;
import com.tortador.flycontrol.joystick.model.JoystickControlScaleLevel;
import com.tortador.imagetransfer.model.ImageTranferMode;

/**
 * SharedPreferences存储数据缓存操作类
 * 
 */
public class SharedPreferencesUtil {

	/**
	 * Keys for the string and float entries. The boolean and enum entries use string literals
	 * written inline instead.
	 */
	private static final String WIFI_SSID = "wifi_ssid";
	private static final String WIFI_PASSWORD = "wifi_password";
	private static final String WIFI_TYPE = "wifi_type";
	private static final String AILERON = "aileron";
	private static final String LIFTING = "lifting";
	private static final String FULL_SCREEN = "full_screen";
	private static final String SHARE_PATH = "share_path";
	/**
	 * 保存Boolean值
	 */
	public static void setBoolean(Context ctx, String key, boolean value) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取Boolean值
	 */
	public static boolean getBoolean(Context ctx, String key) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Returns false both when the key was never saved and when false was saved, so the two
		// cases cannot be told apart.
		return pref.getBoolean(key, false);
	}

	public static void setSSID(Context ctx, String ssid) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putString(SharedPreferencesUtil.WIFI_SSID, ssid).commit();
	}

	public static String getSSID(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// An empty string means no SSID has been stored.
		return pref.getString(SharedPreferencesUtil.WIFI_SSID, "");
	}

	public static void setWifiPassword(Context ctx, String wifipassword) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putString(SharedPreferencesUtil.WIFI_PASSWORD, wifipassword)
				.commit();
	}

	public static String getWifiPassword(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Returns "" when no password has been stored, the same value as a saved empty password.
		return pref.getString(
				SharedPreferencesUtil.WIFI_PASSWORD, "");
	}

	public static void setAileron(Context ctx, float aileron) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putFloat(SharedPreferencesUtil.AILERON, aileron).commit();
	}

	public static float getAileron(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Defaults to 0 when no aileron value has been saved yet. This key must only be written
		// with putFloat, or getFloat throws ClassCastException.
		return pref.getFloat(SharedPreferencesUtil.AILERON, 0);
	}

	public static void setLifting(Context ctx, float lifting) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putFloat(SharedPreferencesUtil.LIFTING, lifting).commit();
	}

	public static float getLifting(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		return pref.getFloat(SharedPreferencesUtil.LIFTING, 0);
	}

	public static void setFullScreen(Context ctx, boolean isFullScreen) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Setter and getter both use the literal key "isFullScreen". Changing one without the
		// other makes the stored value unreachable.
		pref.edit().putBoolean("isFullScreen", isFullScreen).commit();
	}

	public static boolean isFullScreen(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		return pref.getBoolean("isFullScreen", false);
	}

	public static void setAltitudeHeightMode(Context ctx,
			boolean isAltitudeHeightMode) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putBoolean("isAltitudeHeightMode", isAltitudeHeightMode)
				.commit();
	}

	public static boolean isAltitudeHeightMode(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Stays false until setAltitudeHeightMode has been called once.
		return pref.getBoolean("isAltitudeHeightMode", false);
	}

	public static void setTest(Context ctx, boolean isTest) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putBoolean("isTest", isTest).commit();
	}

	public static boolean isTest(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		return pref.getBoolean("isTest", false);
	}

	public static JoystickControlMode getControlMode(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// The enum is stored as its getValue integer and rebuilt with fromValue, so those two must
		// stay inverse for saved settings to survive. When nothing has been saved, Touch is used.
		int value = pref.getInt("controlMode",
				JoystickControlMode.Touch.getValue());
		return JoystickControlMode.fromValue(value);
	}

	public static void setControlMode(Context ctx,
			JoystickControlMode controlMode) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putInt("controlMode", controlMode.getValue()).commit();
	}

	public static JoystickControlScaleLevel getControlScaleLevel(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// Unlike the other two enum getters, the default here is the raw integer 0 handed to
		// fromValue, not a named constant's value.
		int value = pref.getInt("controlScaleLevel", 0);
		return JoystickControlScaleLevel.fromValue(value);
	}

	public static void setControlScaleLevel(Context ctx,
			JoystickControlScaleLevel controlScaleLevel) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putInt("controlScaleLevel", controlScaleLevel.getValue())
				.commit();
	}

	public static ImageTranferMode getImageTranferMode(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		// ACS is the fallback when no transfer mode has been saved.
		int value = pref.getInt("imageTranferMode",
				ImageTranferMode.ACS.getValue());
		return ImageTranferMode.fromValue(value);
	}

	public static void setImageTranferMode(Context ctx,
			ImageTranferMode imageTranferMode) {
		SharedPreferences pref = ctx.getSharedPreferences("cachevalue",
				Context.MODE_PRIVATE);
		pref.edit().putInt("imageTranferMode", imageTranferMode.getValue())
				.commit();
	}

}
