/*
 * Holds one country's dialing code, name and region code, all set once by the constructor, plus a
 * priority that can be changed later.
 */
package com.eltavia.ringcaptcha.widget.model;

public class Country {

	// =====================================================================
	// Class properties
	// =====================================================================

	private String name;
	private String code;
	private int dialingCode;
	/**
	 * Stays -1 unless setPriority is called. When several countries share a dialing code,
	 * Countries.findByDialingCode returns the one whose priority is 1, e.g. two entries with code
	 * 1 and priorities 1 and -1 give the first.
	 */
	private int priority = -1;

	// =====================================================================
	// Constructor
	// =====================================================================

	public Country(int _dc, String _name, String _code) {
		dialingCode = _dc;
		name = _name;
		code = _code;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	// =====================================================================
	// Public methods
	// =====================================================================

	public int getDialingCode() {
		return this.dialingCode;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() {
		return this.code;
	}
}
