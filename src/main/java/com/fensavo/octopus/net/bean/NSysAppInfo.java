/*
 * Holds an app's package name, display name and version name strings.
 */
package com.fensavo.octopus.net.bean;

public class NSysAppInfo {
	public String packageName;
	public String name;
	public String versionName;
	
}
