/*
 * Holds a response's result, data and message, each as a raw string.
 */
package com.fensavo.octopus.net.bean;

public class ResponseData {
	public String result;
	public String datas;
	public String resultMsg;
}
