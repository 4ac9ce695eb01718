package com.eltavia.ringcaptcha.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ApiUtils
{
	/** The SIM's line-1 number. */
	public static final int LINE_NUMBER = 5;

	/**
	 * Reads one fact of the phone; LINE_NUMBER is the only one asked for. Null when it can't be
	 * read, for instance without the permission.
	 */
	public static String getTelephonyInfo(Context context, int info)
	{
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			return (info == LINE_NUMBER && tm != null) ? tm.getLine1Number() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
