/*
 * Holds an app id with its download and upload flow as strings.
 */
package com.fensavo.octopus.net.bean;

public class AppUseFlow {
	
	public String appId;
	public String downloadFlow;
	public String uploadFlow;
	
}
