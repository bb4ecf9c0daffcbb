/*
 * Holds a name string together with two int ids.
 */
package com.fensavo.octopus.net.bean;

public class PerCenterBean {
	public int persDrawId;
	public String persName;
	public int clickDrawId;
}
