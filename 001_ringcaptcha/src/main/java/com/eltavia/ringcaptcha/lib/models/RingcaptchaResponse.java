package com.eltavia.ringcaptcha.lib.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * A reply of the API. Absent keys leave their fields null; timeout is when a new code may be asked
 * for, retry_in seconds after the reply came.
 */
public class RingcaptchaResponse
{
	public String status, message, id, token, phone, features, countries;
	public ArrayList<String> numbers = new ArrayList<String>();
	public int expiresIn;
	public Date timeout;

	public static RingcaptchaResponse fromJson(JSONObject json)
	{
		RingcaptchaResponse response = new RingcaptchaResponse();
		response.status = json.optString("status", null);
		response.message = json.optString("message", null);
		response.id = json.optString("id", null);
		response.token = json.optString("token", null);
		response.phone = json.optString("phone", null);
		response.features = json.optString("features", null);
		response.countries = json.optString("countries", null);
		JSONArray numbers = json.optJSONArray("numbers");
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			response.numbers.add(numbers.optString(i));
		}
		response.expiresIn = json.optInt("expires_in");
		response.timeout = new Date(System.currentTimeMillis() + 1000L * json.optInt("retry_in"));
		return response;
	}
}
