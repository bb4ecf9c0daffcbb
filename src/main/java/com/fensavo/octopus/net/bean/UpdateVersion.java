/*
 * Holds update info: force flag, description, URL, new version and availability, all strings.
 */
package com.fensavo.octopus.net.bean;

public class UpdateVersion {
	public String force;
	public String description;
	public String url;
	public String newVersion;
	public String haveNewVersion;
}
