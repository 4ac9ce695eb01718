/*
 * Holds a country's name, region code, dialing code and flag bitmap, all set once by the
 * constructor and read through getters.
 */
package com.eltavia.ringcaptcha.widget.model;

import android.graphics.Bitmap;

public class RingcaptchaCountry {

	private String name;
	private String code;
	private Bitmap flag;
	private int dialingCode;

	public RingcaptchaCountry(String name, String code, int dialing, Bitmap flag) {
		this.name = name;
		this.code = code;
		this.dialingCode = dialing;
		this.flag = flag;
	}

	public int getDialingCode() {
		return dialingCode;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public Bitmap getFlag() {
		return flag;
	}

	/**
	 * Returns just the name, so anything that shows this object as a string shows the country
	 * name.
	 */
	@Override
	public String toString() {
		return name;
	}

}
