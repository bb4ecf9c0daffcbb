/*
 * Holds an app id and a version string, both as public fields.
 */
package com.fensavo.octopus.net.bean;

public class CheckAppUpdate {
	
	public String app_id;
	public String version;
	
}
