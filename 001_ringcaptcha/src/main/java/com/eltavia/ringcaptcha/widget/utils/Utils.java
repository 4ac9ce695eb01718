package com.eltavia.ringcaptcha.widget.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavia.ringcaptcha.widget.interfaces.AlertDialogCallback;

import java.util.Locale;

public class Utils
{
	/**
	 * Resources are found by name in the context's package; 0 when there is none.
	 */
	public static int intIDFromResource(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String stringFromResource(Context context, String name)
	{
		return context.getString(intIDFromResource(context, name, "string"));
	}

	/**
	 * Upper-cases the first letter, or the first letter of each word when eachWord is true.
	 * Example: "united states" becomes "United States".
	 */
	public static String capitalize(String text, boolean eachWord)
	{
		StringBuilder result = new StringBuilder(text);
		boolean start = true;
		for (int i = 0; i < result.length(); i++) {
			char c = result.charAt(i);
			if (start && Character.isLetter(c)) {
				result.setCharAt(i, Character.toUpperCase(c));
				start = false;
			} else if (eachWord && Character.isWhitespace(c)) {
				start = true;
			}
		}
		return result.toString();
	}

	/** The language of the default locale, as the help pages take it. */
	public static String getLocale()
	{
		return Locale.getDefault().getLanguage();
	}

	/** A shown progress dialog over the whole screen; the caller dismisses it. */
	public static Dialog FullPreloader(Activity activity)
	{
		return preloader(new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), activity);
	}

	/** A shown progress dialog with nothing but the spinner; the caller dismisses it. */
	public static Dialog emptyPreloader(Activity activity)
	{
		return preloader(new Dialog(activity), activity);
	}

	private static Dialog preloader(Dialog dialog, Activity activity)
	{
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void errorAlert(Activity activity, String message)
	{
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Shows the confirm dialog for a number: OK calls ok(), Edit calls edit(). Its header is the
	 * TextView "we_are_calling_you", which callers may set.
	 */
	public static Dialog Alert(Activity activity, String number, final AlertDialogCallback callback)
	{
		View view = activity.getLayoutInflater().inflate(intIDFromResource(activity, "dialog_confirm", "layout"), null);
		((TextView)view.findViewById(intIDFromResource(activity, "confirmNumber", "id"))).setText(number);
		return new AlertDialog.Builder(activity)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.ok();
					}
				})
				.setNegativeButton(intIDFromResource(activity, "edit", "string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.edit();
					}
				})
				.show();
	}

	/**
	 * Masks all digits but the first four characters and the last three. Example: "+5491112345678"
	 * becomes "+549*******678".
	 */
	public static String hidePhoneNumber(String number)
	{
		if (number == null || number.length() <= 7) {
			return number;
		}
		StringBuilder hidden = new StringBuilder(number.substring(0, 4));
		for (int i = 4; i < number.length() - 3; i++) {
			hidden.append('*');
		}
		return hidden.append(number.substring(number.length() - 3)).toString();
	}

	/** A national number as typed, formatting removed: 5 to 15 digits. */
	public static boolean ValidPhoneNumber(String digits)
	{
		return digits != null && digits.matches("[0-9]{5,15}");
	}

	/** The SIM's country iso in lower case, null when it can't be read. */
	public static String getRegionCodeFromSIM(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = (tm == null) ? null : tm.getSimCountryIso();
		return (iso == null) ? null : iso.toLowerCase();
	}
}
