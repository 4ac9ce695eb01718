package com.eltavia.ringcaptcha.widget.model;

import java.util.ArrayList;

public class Countries {

	private ArrayList<Country> countries;

	public Countries() {
		this.countries = new ArrayList<Country>();
	}

	public void addCountry(Country _country) {
		countries.add(_country);
	}

	public void addCountry(int _dc, String _name, String _code) {
		Country _country = new Country(_dc, _name, _code);
		countries.add(_country);
	}

	public void addCountry(int _dc, String _name, String _code, int priority) {
		Country _country = new Country(_dc, _name, _code);
		_country.setPriority(priority);
		countries.add(_country);
	}

	public int length() {
		return countries.size();
	}

	public Country findByDialingCode(int dc) {
		ArrayList<Country> results = new ArrayList<Country>();
		for (int i = 0; i < countries.size(); i++) {
			Country _country = countries.get(i);
			if (_country.getDialingCode() == dc) {
				results.add(_country);
			}
		}

		// Determine result depending on the dialling code
		if (results.size() == 0) {
			// No match
			return null;
		} else if (results.size() == 1) {
			// Only one match
			return results.get(0);
		} else {
			// Several matches, find the one with priority 1
			for (int i = 0; i < results.size(); i++) {
				Country _country = results.get(i);
				// Several countries share this code; only priority 1 breaks the tie, and if none
				// has it null is returned despite the matches.
				if (_country.getPriority() == 1) {
					return _country;
				}
			}
			// No country with priority
			return null;
		}
	}

	public Country findByRegionCode(String rc) {
		// Iterate through all countries and find the first to have a matching
		// region code
		for (int i = 0; i < countries.size(); i++) {
			Country _country = countries.get(i);
			// Case-insensitive, first match in insertion order; a null rc never matches.
			if (_country.getCode().equalsIgnoreCase(rc)) {
				return _country;
			}
		}
		// Unrecognised region code
		return null;
	}

	/**
	 * This is the live list, not a copy, so caller edits change later lookups.
	 */
	public ArrayList<Country> getItems() {
		return this.countries;
	}

	public Country getItem(int position) {
		return this.countries.get(position);
	}

}
