/*
 * Holds a single description string and nothing else.
 */
package com.fensavo.octopus.net.bean;

public class VersionDescripBean {
	public String description;
}
