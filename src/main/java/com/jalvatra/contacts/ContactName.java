/*
 * Holds a single name string given at construction.
 */
package com.jalvatra.contacts;

public final class ContactName {

	public ContactName(String name) {
		this.name = name;
	}

	private String name = "";

}
