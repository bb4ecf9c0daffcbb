/*
 * Holds one exchange record's date, gift type, price and gold, plus page count.
 */
package com.fensavo.octopus.net.bean;

public class RecordBean {
	public String exchange_date=null;
	public String gift_type=null;
	public String gift_price=null;
	public String gift_gold=null;
	public int totalPage;
}
