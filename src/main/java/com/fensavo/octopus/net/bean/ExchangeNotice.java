/*
 * Holds one exchange entry's icon URL, description, date, status and page count.
 */
package com.fensavo.octopus.net.bean;

public class ExchangeNotice {
	public String iconURL;
    public String description;
    public String exchangeDate;

    public int status;
    public int totalPage;
}
