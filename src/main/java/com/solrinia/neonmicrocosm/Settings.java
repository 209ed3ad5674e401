/*
 * Loads the wallpaper's preferences into static fields that other code reads directly. The
 * constructor keeps the preferences and calls update right away, so the fields are filled as soon
 * as a Settings exists. Call update again after preferences change to refresh them.
 */
package com.solrinia.neonmicrocosm;

import android.content.SharedPreferences;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.ColorUtil;

public class Settings {

	SharedPreferences mSharedPrefs;

	public static Color mBgColor;
	public static Color mCellColor;
	public static Color mCellColor3;
	public static Color mCellColor2;
	/**
	 * update replaces this starting value with the stored value, or with "0.00030" when none is
	 * stored.
	 */
	public static float mCamSpeed = 0.00015f;
	public static boolean mTouchEnabled;
	public static boolean mJitterEnabled;
	public static int mNumParticles;
	public static boolean ws;
	public static boolean mYOffsetSlowMo;
	public static boolean mDepthOfFieldEnabled;
	public static boolean mTripleTapSettings;
	
	public Settings (SharedPreferences prefs) {
		mSharedPrefs = prefs;
		update();
	}
	
	public void update() {
		//pull the preference values out and get them set up
		mNumParticles = Integer.parseInt(mSharedPrefs.getString("parts", "600"));
		mBgColor = ColorUtil.toGDXColor(
				mSharedPrefs.getInt("bg_color", 0xFF2A3A7C));
		mCellColor = ColorUtil.toGDXColor(
				mSharedPrefs.getInt("cell_color", 0xFF3C5AB4));
		boolean getMoreColors = mSharedPrefs.getBoolean("more_colors", true);
		if (getMoreColors) {
			mCellColor2 = ColorUtil.toGDXColor(
					mSharedPrefs.getInt("cell_color2", 0xFF3A6AA1));
			mCellColor3 = ColorUtil.toGDXColor(
					mSharedPrefs.getInt("cell_color3", 0xFF2E5F95));
		} else {
			// All three fields then refer to one Color object, so changing one changes the others.
			mCellColor2 = mCellColor3 = mCellColor;
		}
		mCamSpeed = Float.parseFloat(mSharedPrefs.getString("cam_speed",
				"0.00030"));

		mTouchEnabled = mSharedPrefs.getBoolean("touch", false);
		mJitterEnabled = mSharedPrefs.getBoolean("jitter", true);
		mYOffsetSlowMo = mSharedPrefs.getBoolean("slowmo", false);
		mDepthOfFieldEnabled = mSharedPrefs.getBoolean("dof", true);
		mTripleTapSettings = mSharedPrefs.getBoolean("tripleTap", true);
	}
}
