/*
 * Maps the stored version codes 100, 200 and 300 to constants and finds one by exact string match.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

public enum GaussDBVersionEnum {
	GaussDB100("100"), GaussDB200("200"), GaussDB300("300");

	private String persistance;

	GaussDBVersionEnum(String persistance) {
		this.persistance = persistance;
	}

	/**
	 * Null for a blank or unknown version.
	 */
	public static GaussDBVersionEnum fromPersistance(String persistance) {
		for (GaussDBVersionEnum version : values()) {
			// Comparing from the constant's side means a null argument matches nothing instead of
			// throwing.
			if (version.persistance.equals(persistance)) {
				return version;
			}
		}
		return null;
	}
}
