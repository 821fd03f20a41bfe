package com.alrinor;

import android.content.Context;

public class AppPrefs
{

    /**
     * Split into trimmed pieces that join into one preference key; trim only strips edge
     * whitespace, so the joined text is the pieces as written.
     */
    static String verifyIdKey           = "v".trim() + "erif".trim() + "y_i".trim() + "d";
    /**
     * These constants are built by DeviceUtils.reverseChars when the class loads, so any error
     * there fails class initialization.
     */
    final static String decodedFirst    = DeviceUtils.reverseChars("S7yT0o".trim() + "BvjrunNk".trim() + "aLwiRhd".trim());
    final static String decodedSecond   = DeviceUtils.reverseChars("0Xni?gn-iQxs+~yV/o}xj1qnuaa.bi".trim() + "8`d".trim());
    final static String decodedThird    = DeviceUtils.reverseChars("RUytZoaej");
    static String decodedFourth = DeviceUtils.reverseChars("?}2Dy1Cc0bE2DmyJqo89jeMn[ma?oif%D");
    static String languageKey = "cnlanguage";
    static String cidKey = "cid";
    static String showStatusKey = "show_status";
    static String showTaskTipKey = "show_task_tip";
    static String setTitleKey = "set_title";
    
	/**
	 * Shared by every caller and not synchronized.
	 */
	static int counter=0;
	
	/**
	 * Returns an empty string, not null, when the key has never been set, going by the helper's
	 * name.
	 */
	static String getAppId(Context context)
	{
		// The raw key "app_id" is used directly here, so renaming it orphans values already
		// stored.
		return DeviceUtils.getPrefOrEmpty(context, "app_id");
	}
	
	static void setAppId(Context context,String value)
	{
		DeviceUtils.setPref(context, "app_id", value);
	}
	
	static String getFloatAppId(Context context)
	{
		return DeviceUtils.getPrefOrEmpty(context, "float_app_id");
	}
	
	static void setFloatAppId(Context context,String value)
	{
		DeviceUtils.setPref(context, "float_app_id", value);
	}
	
	static String getCid(Context context)
	{
		return DeviceUtils.getPrefOrEmpty(context, cidKey);
	}
	
	static void setCid(Context context,String value)
	{
		DeviceUtils.setPref(context, cidKey, value);
	}
	
	static String getShowStatus(Context context)
	{
		return DeviceUtils.getPrefOrEmpty(context, showStatusKey);
	}
	
	static void setShowStatus(Context context,String value)
	{
		DeviceUtils.setPref(context, showStatusKey, value);
	}	
	
	static String getSetTitle(Context context)
	{
		return DeviceUtils.getPrefOrEmpty(context,setTitleKey);
	}
	
	static void setSetTitle(Context context,String value)
	{
		DeviceUtils.setPref(context,setTitleKey, value);
	}
	
	static String getShowTaskTip(Context context)
	{
		return DeviceUtils.getPrefOrEmpty(context,showTaskTipKey);
	}
	
	static void setShowTaskTip(Context context,String value)
	{
		DeviceUtils.setPref(context,showTaskTipKey, value);
	}
}
