package com.eltavia.ringcaptcha.widget.parser;

import com.eltavia.ringcaptcha.widget.model.Countries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads raw/countries: one country a line, "dialing code;name;region code;priority", where
 * priority 1 marks the main country of a dialing code.
 */
public class CountriesParser
{
	public static Countries parse(InputStream is)
	{
		Countries countries = new Countries();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(";");
				if (fields.length == 4) {
					countries.addCountry(Integer.parseInt(fields[0]), fields[1], fields[2], Integer.parseInt(fields[3]));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return countries;
	}
}
