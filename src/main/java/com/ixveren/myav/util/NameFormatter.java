package com.ixveren.myav.util;

public class NameFormatter {
	/**
	 * A product type code as shown to the user: the marks "$", "^" and "!" dropped and "_" as a
	 * space, so "$SAT" gives "SAT" and "!LIGHTS" gives "LIGHTS".
	 */
	public String format(String type) {
		return type.replaceAll("[$^!]", "").replace('_', ' ');
	}
}
