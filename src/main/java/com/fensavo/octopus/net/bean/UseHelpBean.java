/*
 * Holds a name string together with two int ids.
 */
package com.fensavo.octopus.net.bean;

public class UseHelpBean {
	public int useDrawId;
	public String useName;
	public int useClicDrawId;
}
